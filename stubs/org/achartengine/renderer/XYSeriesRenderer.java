// A small stand-in for the AChartEngine library's XYSeriesRenderer, written from this app's calls
// (GraphFragment).
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * A line series renderer with optional filled areas between the line and the x axis.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {

    private final List<FillOutsideLine> fills = new ArrayList<FillOutsideLine>();

    /**
     * setFillBelowLine: as in the library, true replaces the fills by one BOUNDS_ALL fill in the
     * default fill colour, false removes them.
     */
    public void b(boolean fill) {
        fills.clear();
        if (fill)
            fills.add(new FillOutsideLine(FillOutsideLine.Type.BOUNDS_ALL));
    }

    /** addFillOutsideLine. */
    public void a(FillOutsideLine fill) {
        fills.add(fill);
    }

    public FillOutsideLine[] getFillOutsideLine() {
        return fills.toArray(new FillOutsideLine[fills.size()]);
    }

    /**
     * An area to fill beside the line.
     */
    public static class FillOutsideLine {

        public enum Type {
            /** Between the line and the x axis (y = 0), from the first to the last point. */
            BOUNDS_ALL
        }

        private final Type type;

        private int color = Color.argb(125, 0, 0, 200);

        public FillOutsideLine(Type type) {
            this.type = type;
        }

        /** setColor. */
        public void a(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public Type getType() {
            return type;
        }
    }
}
