/*
 * Outlines an expression's current bounds with a stroked rectangle in the worksheet's highlight
 * colour. The paint's previous colour is restored afterwards, and subclasses override
 * drawHighlight to add marks.
 */
package math.base;

import android.graphics.Canvas;
import android.graphics.Paint;

import math.expr.Expression;

class RectHighlight extends ElementBounds {
    final WorksheetFragment fragment;
    Paint paint = new Paint(1);

    protected RectHighlight(WorksheetFragment fragment, Expression expression) {
        super(fragment, expression);
        this.fragment = fragment;
    }

    public void drawHighlight(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        // Bounds are re-read on every draw so the outline follows the expression's latest
        // position.
        updateBounds();
        int prev = paint.getColor();
        paint.setColor(fragment.highlightColor);
        canvas.drawRect((float) left, (float) top, (float) (left + width), (float) (top + height), paint);
        paint.setColor(prev);
    }
}
