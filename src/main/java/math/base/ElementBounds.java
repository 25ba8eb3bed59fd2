/*
 * Holds the on-screen rectangle of one expression as left, top, width and height, read from the
 * worksheet fragment. It also derives the centre points where connecting lines between highlights
 * attach. Bounds are loaded once on construction and again each time updateBounds is called.
 */
package math.base;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import math.expr.Expression;
import mm.ui.ExpressionScreen;

class ElementBounds {
    final WorksheetFragment fragment;
    protected int top;
    protected int height;
    protected int width;
    protected int left;
    protected Expression expression;

    protected ElementBounds(WorksheetFragment fragment, Expression expression) {
        this.fragment = fragment;
        this.expression = expression;
        // A failure while reading bounds here is logged with the screen's debug text and does not
        // propagate, so all four values stay at zero.
        try {
            updateBounds();
        } catch (Exception ex) {
            Log.e("getRect", ex.getMessage() + " | " + ExpressionScreen.debugInfo);
        }
    }

    public Point getBottomCenter() {
        return new Point(getCenterX(), this.top + this.height);
    }

    public int getCenterX() {
        // Integer division rounds down: left 10 and width 25 give 22.
        return this.left + (this.width / 2);
    }

    public Point getTopCenter() {
        return new Point(getCenterX(), this.top);
    }

    protected final void updateBounds() {
        // an expression without a usable style has no bounds to read
        try {
            this.expression.getStyle();
        } catch (Exception e) {
            return;
        }
        Rect rect = this.fragment.getItemBounds(this.expression);
        // When the fragment returns no rectangle, the previous values are kept, so the element
        // keeps its last known position.
        if (rect != null) {
            this.left = rect.left;
            this.top = rect.top;
            this.width = rect.width();
            this.height = rect.height();
        }
    }
}
