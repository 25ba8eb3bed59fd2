/*
 * Recomputes the text size from the view's inner height whenever that height changes:
 * onSizeChanged calls resizeText, which measures the font at a trial size and scales the size from
 * there.
 */
package math.base;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text size follows its height, so that a sign (the integral sign, an absolute
 * value bar) stretches over the whole height of the expression beside it.
 */
public class AutoResizeTextView extends TextView {

	/** The smallest text size, in pixels. */
	private static final float MIN_TEXT_SIZE = 8f;

	public AutoResizeTextView(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A change of width alone leaves the text size as it is.
		if (h != oldh) {
			resizeText();
		}
	}

	/**
	 * Sets the text size so that one line of text, font padding included, fills the height the
	 * view has now, less two pixels so that rounding never makes the line taller than the view
	 * (which would grow the parent and resize again). Does nothing before the view has a height.
	 */
	public void resizeText() {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height <= 0 || getText() == null || getText().length() == 0) {
			return;
		}
		// A copy of the paint, so measuring at the trial size leaves the view's own text size
		// untouched.
		TextPaint paint = new TextPaint(getPaint());
		paint.setTextSize(height);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float lineHeight = fm.bottom - fm.top;
		if (lineHeight <= 0) {
			return;
		}
		// Line height grows in proportion to text size, so scaling by (height-2)/lineHeight makes
		// one line height-2 pixels tall. For example, height 100 with a measured line of 117 gives
		// about 84.6. The size never goes below 8 pixels.
		float size = Math.max(MIN_TEXT_SIZE, height * (height - 2f) / lineHeight);
		// Changes under half a pixel are skipped, so setTextSize and the layout it starts are not
		// repeated needlessly.
		if (Math.abs(size - getTextSize()) >= 0.5f) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
