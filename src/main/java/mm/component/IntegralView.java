/*
 * Shows an integral in the expression editor: an integral sign, the integrand, a "d" label and a
 * variable view. A column of upper and lower bound views is added when the caller asks for bounds
 * or the given integral is definite. For a given integral with a bar sign, a "|" and the bounds
 * follow the integrand instead. initChildren builds the sign, integrand and bound views, then the
 * constructor places the rest around them by index. getExpression assembles an Integral from the
 * child views, and toString writes "integral(...)" text.
 */
package mm.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortario.apps.mm.KeyboardFragment;
import com.nortario.apps.mm.MainActivity;

import math.base.AutoResizeTextView;
import math.base.StatementPane;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Integral;
import math.expr.Variable;

/**
 * ExpressionView for integrals, optionally with borders
 */
public class IntegralView extends ExpressionView {

    /**
     * Aliases of slots 0 and 1, set at the end of the constructor; the bound views stay null
     * unless initChildren creates them.
     */
    private ExpressionView variable, upperBorder, lowerBorder, integrand;
    private AutoResizeTextView integralSign;
    private ExpressionTextView dxLabel;

    private boolean hasBorders = false;
    /**
     * One LayoutParams object is shared by the sign and the bar, both centred and as tall as this
     * view.
     */
    LayoutParams signParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT);

    public IntegralView(Context context, ExpressionView parent,
                        Integral x, boolean borderedLayout) {
        super(context, parent, new ExpressionView[2]);
        // A definite integral always gets bounds, whatever the caller asked.
        borderedLayout = (x != null && x.isDefinite()) ? true
                : borderedLayout;
        hasBorders = borderedLayout;
        if (hasBorders)
            children = new ExpressionView[4];

        initChildren(x);
        dxLabel = new ExpressionTextView(context, "d",
                -1);

        children[1] = new ExpressionView(context);

        LinearLayout borderRoot = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // Same test as hasBorders, since borderedLayout already covers the definite case.
        if (borderedLayout || (x != null && x.isDefinite())) {
            // Slots follow the integral's operands: 2 the lower bound, 3 the upper one.
            children[2] = lowerBorder;
            children[3] = upperBorder;

            borderRoot.setOrientation(LinearLayout.VERTICAL);
            TextView spacer = new TextView(context);

            borderRoot.addView(upperBorder, 0);
            borderRoot.addView(spacer, 1);
            borderRoot.addView(lowerBorder, 2);

            LayoutParams gap = (LayoutParams) spacer
                    .getLayoutParams();
            LayoutParams upParams = (LayoutParams) upperBorder
                    .getLayoutParams();
            LayoutParams downParams = (LayoutParams) lowerBorder
                    .getLayoutParams();

            // Upper bound, invisible spacer and lower bound split the column's spare height 2:1:2
            // out of 5. INVISIBLE keeps the spacer's share, where GONE would drop it.
            upParams.weight = 2;
            downParams.weight = 2;
            gap.weight = 1;

            borderRoot.setWeightSum(5);
            spacer.setVisibility(View.INVISIBLE);
            upperBorder.setLayoutParams(upParams);
            lowerBorder.setLayoutParams(downParams);
        }

        // A bar-sign integral hides the sign and puts "|" and the bounds after the integrand. The
        // "d" label and the variable view are never added, though slot 1 still holds the variable
        // view.
        if (x != null && x.hasBarSign()) {
            AutoResizeTextView absoluteSymbol = new AutoResizeTextView(context);
            absoluteSymbol.setText("|");

            absoluteSymbol.setMinWidth(MainActivity.dpToPx(13.0F, context));
            signParams.gravity = Gravity.CENTER;
            absoluteSymbol.setLayoutParams(signParams);

            this.addView(absoluteSymbol);
            absoluteSymbol.resizeText();

            integralSign.setVisibility(View.GONE);
            this.addView(borderRoot, params);
        } else {
            // Index 1 puts the bounds between the sign at 0 and the integrand, which moves to 2;
            // "d" and the variable then follow at the end. The bounds column is added with layout
            // params, so the base addView overrides don't cap its font; its bound views were sized
            // in initChildren.
            this.addView(borderRoot, 1, params);
            this.addView(dxLabel);
            this.addView(children[1]);
        }
        integrand = children[0];
        variable = children[1];

        integrand.getFirstStatementPane().requestFocus();
    }

    @Override
    public void linkStatementPanes() {
        // Focus runs in reading order, upper before lower, unlike the slot order of lower at 2 and
        // upper at 3.
        if (hasBorders) {
            integrand.getFirstStatementPane().setNextPane(
                    upperBorder.getFirstStatementPane());
            upperBorder.getFirstStatementPane().setNextPane(
                    lowerBorder.getFirstStatementPane());
            lowerBorder.getFirstStatementPane().setNextPane(
                    variable.getFirstStatementPane());
        } else
            integrand.getFirstStatementPane().setNextPane(
                    variable.getFirstStatementPane());
    }

    public void initChildren(Integral x) {
        // Bound views get two thirds of this view's size before being placed anywhere.
        if (hasBorders || (x != null && x.getBorders() != null)) {
            lowerBorder = new ExpressionView(context);
            upperBorder = new ExpressionView(context);

            lowerBorder.setFontSize(getNewFontSize() * 2 / 3);
            upperBorder.setFontSize(getNewFontSize() * 2 / 3);

            lowerBorder.setMaxChildCount(2);
            upperBorder.setMaxChildCount(2);
        }

        signParams.gravity = Gravity.CENTER;

        children[0] = new ExpressionView(context);

        integralSign = new AutoResizeTextView(context);
        signParams.gravity = Gravity.CENTER;
        integralSign.setLayoutParams(signParams);
        integralSign.setText("\u222B");
        integralSign.setMinWidth(MainActivity.dpToPx(10.0F, context));
        // Sign at 0 and integrand at 1; the constructor inserts the other views around them by
        // index.
        addView(integralSign, 0);
        addView(children[0], 1);

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        children[0].setLayoutParams(params);
    }

    public ExpressionView getChildPaneDownBorder() {
        return lowerBorder;
    }

    public ExpressionView getChildPaneUpBorder() {
        return upperBorder;
    }

    @Override
    public Expression getExpression() {
        // A variable view that fails to parse yields null, which passes the cast; any other
        // non-variable expression throws ClassCastException. The argument order is variable,
        // integrand, lower, upper.
        return hasBorders ? new Integral((Variable) children[1]
                .getExpression(), children[0].getExpression(),
                getChildPaneDownBorder().getExpression(),
                getChildPaneUpBorder().getExpression()) : new Integral(
                (Variable) children[1].getExpression(),
                children[0].getExpression());
    }

    @Override
    public StatementPane getFirstStatementPane() {
        return integrand.getFirstStatementPane();
    }

    @Override
    public StatementPane getLastStatementPane() {
        return variable.getLastStatementPane();
    }

    @Override
    public String toString() {

        // No integration variable entered: take the first variable of the integrand. It is only
        // used in the text; the variable view itself is left as the user typed it.
        String var = children[1] == null ? "" : children[1].toString();
        if (var.isEmpty()) {
            // Any failure, or no variable found, leaves var empty, giving for example
            // "integral(2x,)" without bounds.
            try {
                Variable v = (Variable) KeyboardFragment.parseExpression(
                        integrand.toString()).findFirstOfType(ExpressionType.VARIABLE);
                if (v != null)
                    var = v.getName();
            } catch (Exception e) {

            }
        }

        // For example, an integrand reading 2x, an empty variable and bounds "0" and "1" give
        // "integral(2x,x,0,1)" when the parse finds x.
        return hasBorders ? "integral("
                + children[0].toString() + ","
                + var + "," + getChildPaneDownBorder().toString()
                + "," + getChildPaneUpBorder().toString()
                + ")" : "integral("
                + children[0].toString() + ","
                + var + ")";
    }


}
