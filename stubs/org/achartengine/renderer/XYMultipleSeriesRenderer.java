// A small stand-in for the AChartEngine library's XYMultipleSeriesRenderer, written from this
// app's calls (GraphFragment). The obfuscated member names are the ones the app calls.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of one chart: the series renderers (one per series, in series order), the visible
 * window, labels, grid, colours, text sizes, margins and the pan and zoom rules. The visible
 * window is kept here and changed by GraphicalView when it pans or zooms, as in the library.
 */
public class XYMultipleSeriesRenderer {

    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();

    private boolean applyBackgroundColor;
    private int backgroundColor = Color.BLACK;
    private int marginsColor;
    private String xTitle = "";
    private String yTitle = "";
    private boolean showAxes = true;
    private boolean showGridX;
    private boolean showGridY;
    private Align xLabelsAlign = Align.CENTER;
    private Align yLabelsAlign = Align.CENTER;
    private float chartTitleTextSize = 15;
    private float labelsTextSize = 10;
    private float legendTextSize = 12;
    private float axisTitleTextSize = 12;
    private int legendHeight;
    private int[] margins = { 20, 30, 10, 20 };
    private boolean showLegend = true;
    private boolean externalZoomEnabled;
    private float pointSize = 3;
    private int selectableBuffer = 15;
    private double xMin = Double.NaN;
    private double xMax = Double.NaN;
    private double yMin = Double.NaN;
    private double yMax = Double.NaN;
    private int xLabels = 5;
    private int yLabels = 5;
    private int axesColor = Color.LTGRAY;
    private int xLabelsColor = Color.LTGRAY;
    private int yLabelsColor = Color.LTGRAY;
    private double[] panLimits;
    private double[] zoomLimits;
    private boolean panXEnabled = true;
    private boolean panYEnabled = true;

    /** addSeriesRenderer. */
    public void a(SimpleSeriesRenderer r) {
        renderers.add(r);
    }

    /** addSeriesRenderer(index, renderer). */
    public void a(int index, SimpleSeriesRenderer r) {
        renderers.add(index, r);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    /** setApplyBackgroundColor. */
    public void a(boolean apply) {
        applyBackgroundColor = apply;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    /** setBackgroundColor. */
    public void b(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** setMarginsColor. */
    public void v(int color) {
        marginsColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    /** setXTitle. */
    public void a(String title) {
        xTitle = title;
    }

    public String getXTitle() {
        return xTitle;
    }

    /** setYTitle. */
    public void b(String title) {
        yTitle = title;
    }

    public String getYTitle() {
        return yTitle;
    }

    /** setShowAxes: the lines along the left and bottom chart edges. */
    public void b(boolean show) {
        showAxes = show;
    }

    public boolean isShowAxes() {
        return showAxes;
    }

    /** setShowGrid: both the vertical and the horizontal grid lines. */
    public void e(boolean show) {
        showGridX = show;
        showGridY = show;
    }

    /** isShowGridX. */
    public boolean m() {
        return showGridX;
    }

    public boolean isShowGridY() {
        return showGridY;
    }

    /** setYLabelsAlign. */
    public void b(Align align) {
        yLabelsAlign = align;
    }

    public Align getYLabelsAlign() {
        return yLabelsAlign;
    }

    /** setXLabelsAlign. */
    public void a(Align align) {
        xLabelsAlign = align;
    }

    public Align getXLabelsAlign() {
        return xLabelsAlign;
    }

    /** setChartTitleTextSize. */
    public void a(float size) {
        chartTitleTextSize = size;
    }

    public float getChartTitleTextSize() {
        return chartTitleTextSize;
    }

    /** setLabelsTextSize. */
    public void b(float size) {
        labelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    /** setLegendTextSize. */
    public void c(float size) {
        legendTextSize = size;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    /** setAxisTitleTextSize. */
    public void e(float size) {
        axisTitleTextSize = size;
    }

    public float getAxisTitleTextSize() {
        return axisTitleTextSize;
    }

    /** setLegendHeight. */
    public void g(int height) {
        legendHeight = height;
    }

    public int getLegendHeight() {
        return legendHeight;
    }

    /** setMargins: top, left, bottom, right, in pixels. */
    public void a(int[] margins) {
        this.margins = margins;
    }

    public int[] getMargins() {
        return margins;
    }

    /** setShowLegend. */
    public void f(boolean show) {
        showLegend = show;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    /** setExternalZoomEnabled: lets GraphicalView's zoom calls act. */
    public void g(boolean enabled) {
        externalZoomEnabled = enabled;
    }

    public boolean isExternalZoomEnabled() {
        return externalZoomEnabled;
    }

    /** setPointSize. */
    public void f(float size) {
        pointSize = size;
    }

    public float getPointSize() {
        return pointSize;
    }

    /** setSelectableBuffer: the touch distance, in pixels, within which a point counts as hit. */
    public void f(int buffer) {
        selectableBuffer = buffer;
    }

    public int getSelectableBuffer() {
        return selectableBuffer;
    }

    /** setXAxisMin. */
    public void a(double min) {
        xMin = min;
    }

    /** setXAxisMax. */
    public void b(double max) {
        xMax = max;
    }

    /** setYAxisMin. */
    public void c(double min) {
        yMin = min;
    }

    /** setYAxisMax. */
    public void d(double max) {
        yMax = max;
    }

    public double getXAxisMin() {
        return xMin;
    }

    public double getXAxisMax() {
        return xMax;
    }

    public double getYAxisMin() {
        return yMin;
    }

    public double getYAxisMax() {
        return yMax;
    }

    /** setYLabels: the approximate number of y labels. */
    public void u(int count) {
        yLabels = count;
    }

    public int getYLabels() {
        return yLabels;
    }

    /** setXLabels: the approximate number of x labels. */
    public void s(int count) {
        xLabels = count;
    }

    public int getXLabels() {
        return xLabels;
    }

    /** setAxesColor. */
    public void c(int color) {
        axesColor = color;
    }

    public int getAxesColor() {
        return axesColor;
    }

    /** setXLabelsColor. */
    public void A(int color) {
        xLabelsColor = color;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    /** setYLabelsColor(scale, color); this stand-in has one y scale. */
    public void a(int scale, int color) {
        yLabelsColor = color;
    }

    public int getYLabelsColor() {
        return yLabelsColor;
    }

    /** setPanLimits: xMin, xMax, yMin, yMax that panning may not leave. */
    public void a(double[] limits) {
        panLimits = limits;
    }

    public double[] getPanLimits() {
        return panLimits;
    }

    /** setZoomLimits: xMin, xMax, yMin, yMax that zooming out may not leave. */
    public void b(double[] limits) {
        zoomLimits = limits;
    }

    public double[] getZoomLimits() {
        return zoomLimits;
    }

    /** setPanEnabled(x, y). */
    public void a(boolean x, boolean y) {
        panXEnabled = x;
        panYEnabled = y;
    }

    public boolean isPanXEnabled() {
        return panXEnabled;
    }

    public boolean isPanYEnabled() {
        return panYEnabled;
    }
}
