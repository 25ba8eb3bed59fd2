/*
 * Draws the worksheet's highlight layer over its content. Every primary highlight is drawn first.
 * Then each overlay highlight is drawn and joined by a line to every primary highlight, from the
 * primary's bottom centre to the overlay's top centre, in the fragment's highlight colour.
 */
package math.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.nortario.apps.mm.MainActivity;

import java.util.List;

class HighlightOverlayView extends View {
    final WorksheetFragment fragment;
    Paint paint;

    HighlightOverlayView(WorksheetFragment fragment, Context context) {
        super(context);
        this.paint = new Paint();
        this.fragment = fragment;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            if (!this.fragment.primaryItems.isEmpty()) {
                for (RectHighlight element : (List<RectHighlight>) this.fragment.primaryItems) {
                    element.drawHighlight(canvas);
                }
            }
            if (!this.fragment.overlayItems.isEmpty()) {
                this.paint.setStyle(Paint.Style.STROKE);
                for (RectHighlight item1 : (List<RectHighlight>) this.fragment.overlayItems) {
                    item1.drawHighlight(canvas);
                    for (RectHighlight item2 : (List<RectHighlight>) this.fragment.primaryItems) {
                        // The overlay's bounds are refreshed before each line so its top centre
                        // matches its latest position.
                        item1.updateBounds();
                        this.paint.setColor(this.fragment.highlightColor);
                        int x1 = item2.getBottomCenter().x;
                        int y1 = item2.getBottomCenter().y;
                        int x2 = item1.getTopCenter().x;
                        int y2 = item1.getTopCenter().y;
                        // An x of 0 is treated as an element without bounds. If both are 0, the
                        // line is drawn as is. If only the primary's x is 0, the start moves to 50
                        // dp from the left; if only the overlay's x is 0, the end moves to 50 dp
                        // from the left at the window's measured height.
                        if (x1 != 0 || x2 != 0) {
                            if (x1 == 0) {
                                x1 = MainActivity.dpToPx(50.0f, this.fragment.getActivity());
                            } else if (x2 == 0) {
                                y2 = this.fragment.getActivity().getWindow().getDecorView().getMeasuredHeight();
                                x2 = MainActivity.dpToPx(50.0f, this.fragment.getActivity());
                            }
                        }
                        canvas.drawLine((float) x1, (float) y1, (float) x2, (float) y2, this.paint);
                    }
                }
            }
        } catch (Error e) {
            Logger.logError("wv", "Highlight draw");
        }
    }
}
