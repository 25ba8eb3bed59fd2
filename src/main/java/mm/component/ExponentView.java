/*
 * Shows an exponent: one child view holds the power, drawn in a smaller font, lifted by a bottom
 * margin and serialised as "^(...)".
 */
package mm.component;

import android.content.Context;
import android.widget.LinearLayout;

import math.base.ExpressionRenderer;
import math.expr.Expression;

/**
 * ExpressionView for Exponents
 */
public class ExponentView extends ExpressionView {

    public ExponentView(Context context, ExpressionView parent) {
        super(context, parent, new ExpressionView[1]);
        this.setOrientation(LinearLayout.VERTICAL);
        children[0] = new ExpressionView(context);
        // The font shrinks to two thirds before the child is added, so addView caps the child at
        // that size. The first margin then takes two thirds again, e.g. 18 gives size 12 and an
        // 8-pixel margin.
        this.setFontSize(getExponentNewFontSize());
        this.addView(children[0]);
        children[0].requestFocus();
        ((LinearLayout.LayoutParams) children[0].getLayoutParams()).bottomMargin = getExponentNewFontSize();
    }

    public ExponentView(Context context, ExpressionView parent, boolean b) {
        this(context, parent);
        children[0].statementPane.setText("2");
        children[0].statementPane.getNextPane().requestFocus();
    }

    @Override
    public void setExpression(Expression x, boolean o, boolean idmode) {
        children[0].fontSize = getNewFontSize();
        new ExpressionRenderer(context, children[0], o, idmode).renderNode(x);

        if (x.hasReference())
            children[0].setId(x.getReference().getId());
    }

    public int getExponentNewFontSize() {
        return (fontSize * 2) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        // After measuring, the child's margin becomes half this view's measured height, e.g. 40
        // pixels gives 20.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ((LinearLayout.LayoutParams) children[0].getLayoutParams()).bottomMargin = getMeasuredHeight() / 2;
    }

    @Override
    public String toString() {
        // Child 0 is children[0], since the base constructor removed the view's own pane.
        return "^(" + this.getChildAt(0).toString() + ")";
    }

}
