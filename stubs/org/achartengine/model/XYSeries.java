// A small stand-in for the AChartEngine library's XYSeries, written from this app's calls
// (GraphFragment). The obfuscated member names are the ones the app calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of (x, y) points, drawn in insertion order. A y of Double.MAX_VALUE (the
 * library's null value) breaks the line, as at the asymptotes GraphFragment marks.
 */
public class XYSeries {

    private String title;

    private final List<double[]> points = new ArrayList<double[]>();

    public XYSeries(String title) {
        this.title = title;
    }

    /** add: appends a point. */
    public synchronized void a(double x, double y) {
        // Points stay in insertion order here, duplicate x values included, whereas the library
        // keeps a series sorted by x.
        points.add(new double[] { x, y });
    }

    /** setTitle. */
    public void a(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }
}
