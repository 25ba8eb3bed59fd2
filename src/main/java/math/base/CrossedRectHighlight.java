/*
 * Outlines an expression's bounds in the worksheet's highlight colour and crosses the box with
 * both diagonals, restoring the paint's previous colour afterwards.
 */
package math.base;

import android.graphics.Canvas;
import android.graphics.Paint;

import math.expr.Expression;

class CrossedRectHighlight extends RectHighlight {
    final WorksheetFragment fragment;

    Paint paint = new Paint(1);

    public CrossedRectHighlight(WorksheetFragment fragment, Expression expression) {
        super(fragment, expression);
        this.fragment = fragment;
    }

    @Override
    public void drawHighlight(Canvas canvas) {
        updateBounds();
        paint.setStyle(Paint.Style.STROKE);
        int prev = paint.getColor();
        paint.setColor(fragment.highlightColor);
        canvas.drawRect((float) left, (float) top, (float) (left + width), (float) (top + height), paint);
        // With left 10, top 20, width 30 and height 40, the diagonals join (10,20) to (40,60) and
        // (40,20) to (10,60).
        canvas.drawLine((float) left, (float) top, (float) (left + width), (float) (top + height), paint);
        canvas.drawLine((float) (left + width), (float) top, (float) left, (float) (top + height), paint);
        paint.setColor(prev);
    }
}
