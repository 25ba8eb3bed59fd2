/*
 * Draws a one-pixel line across the view's full width in the owning fraction's drawColor, over a
 * white background. onMeasure takes whatever width the parent offers and fixes the height at one
 * pixel.
 */
package mm.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A one-pixel-high horizontal line drawn in the fraction's color.
 */
class FractionBar extends View {
	final FractionView owner;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	int width = 5;

	public FractionBar(FractionView owner, Context context) {
		super(context);
		this.owner = owner;
		width = this.getWidth();
		paint.setColor(owner.drawColor);
	}

	@Override
	public void onDraw(Canvas canvas) {
		this.setBackgroundColor(Color.WHITE);
		canvas.drawLine(0, 0, this.getWidth(), 1, paint);
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec.getSize ignores the mode, so even under WRAP_CONTENT the bar fills the full
		// width the parent allows.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 1);
		
	}
}
