// A small stand-in for the AChartEngine library's SimpleSeriesRenderer, written from this app's
// calls (GraphFragment).
package org.achartengine.renderer;

import android.graphics.Color;

/**
 * How one series is drawn: its colour and whether it has a legend entry.
 */
public class SimpleSeriesRenderer {

    private int color = Color.BLUE;

    private boolean showLegendItem = true;

    /** setColor. */
    public void a(int color) {
        this.color = color;
    }

    /** setShowLegendItem. */
    public void a(boolean show) {
        showLegendItem = show;
    }

    public int getColor() {
        return color;
    }

    public boolean isShowLegendItem() {
        return showLegendItem;
    }
}
