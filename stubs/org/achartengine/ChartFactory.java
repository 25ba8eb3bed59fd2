// A small stand-in for the AChartEngine library's ChartFactory, written from this app's calls
// (GraphFragment). The obfuscated member name is the one the app calls.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public final class ChartFactory {

    private ChartFactory() {
    }

    /** getLineChartView: a view drawing each series as a line. */
    public static GraphicalView a(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        // No parameters are checked here, whereas the library throws IllegalArgumentException on a
        // null dataset or renderer or on unequal series and renderer counts.
        return new GraphicalView(context, dataset, renderer);
    }
}
