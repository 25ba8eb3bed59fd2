/*
 * Renders a parsed sum with two subtractions into an ExpressionView. It then checks that drawing
 * leaves the expression's toString unchanged and that the view's own text parses back to the same
 * expression.
 */
package math.base;

import com.nortario.apps.mm.KeyboardFragment;
import com.nortario.apps.mm.MainActivity;
import com.nortario.apps.mm.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import math.expr.Expression;
import mm.component.ExpressionView;

import static org.junit.Assert.assertEquals;

/** Drawing an expression (the chooser, the worksheet's first row) leaves the expression as it was. */
@RunWith(RobolectricTestRunner.class)
public class RendererTest {

    @Test
    public void drawingASumKeepsTheSignsOfItsTerms() {
        MainActivity a = StartApp.launch();
        Expression e = KeyboardFragment.parseExpression("x^2-4-x");
        ExpressionView view = new ExpressionView(a);
        new ExpressionRenderer(a, view).renderWithBounds(e);
        assertEquals("x^2-4-x", e.toString());
        // The view's toString is read back through the keyboard's parser, so rendering must keep
        // the sign of each term.
        assertEquals(e.toString(), KeyboardFragment.parseExpression(view.toString()).toString());
    }
}
