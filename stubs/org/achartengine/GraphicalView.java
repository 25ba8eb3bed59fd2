// A small stand-in for the AChartEngine library's GraphicalView (a line chart), written from this
// app's calls (GraphFragment, GraphControlsListener), with the obfuscated member names it calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws the dataset as lines over a background, grid, labels and axis titles, with the fills of
 * each series renderer. A one-finger drag pans and a pinch zooms; a(), b() and c() zoom in, out
 * and back to the first window, d() repaints.
 */
public class GraphicalView extends View {

    /** The library's "no value": a point with this y breaks the line. */
    private static final double NULL_VALUE = Double.MAX_VALUE;

    /**
     * This rate is fixed in this stub, whereas the library takes the renderer's zoom rate, which
     * is 1.5 unless set otherwise.
     */
    private static final float ZOOM_RATE = 1.5f;

    /** The library's default grid colour. */
    private static final int GRID_COLOR = 0x4BC8C8C8;

    private final XYMultipleSeriesDataset dataset;

    private final XYMultipleSeriesRenderer renderer;

    /** The window when the view was made, restored by c(); NaN values mean "fit the data". */
    private final double[] initialRange;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final ScaleGestureDetector scaleDetector;

    private final float density;

    /** Chart area of the last draw, in pixels: left, top, right, bottom. */
    private final float[] area = new float[4];

    private float lastX;
    private float lastY;

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        initialRange = new double[] { renderer.getXAxisMin(), renderer.getXAxisMax(),
                renderer.getYAxisMin(), renderer.getYAxisMax() };
        density = context.getResources().getDisplayMetrics().density;
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float f = detector.getScaleFactor();
                        if (f > 0)
                            zoom(f);
                        return true;
                    }
                });
    }

    /** zoomIn. */
    public void a() {
        if (renderer.isExternalZoomEnabled()) {
            zoom(ZOOM_RATE);
        }
    }

    /** zoomOut. */
    public void b() {
        if (renderer.isExternalZoomEnabled()) {
            zoom(1 / ZOOM_RATE);
        }
    }

    /** zoomReset: back to the window the chart was made with. */
    public void c() {
        if (renderer.isExternalZoomEnabled()) {
            setRange(initialRange[0], initialRange[1], initialRange[2], initialRange[3]);
            d();
        }
    }

    /** repaint; may be called from any thread. */
    public void d() {
        postInvalidate();
    }

    /**
     * Scales the window about its centre: a factor above 1 zooms in. Zooming out stops at the
     * zoom limits.
     */
    private void zoom(float factor) {
        double[] r = currentRange();
        double cx = (r[0] + r[1]) / 2, cy = (r[2] + r[3]) / 2;
        double hx = (r[1] - r[0]) / 2 / factor, hy = (r[3] - r[2]) / 2 / factor;
        double[] limits = renderer.getZoomLimits();
        if (factor < 1 && limits != null
                && (2 * hx > limits[1] - limits[0] || 2 * hy > limits[3] - limits[2]))
            return;
        setRange(cx - hx, cx + hx, cy - hy, cy + hy);
        d();
    }

    /** Moves the window by dx, dy in data units, kept inside the pan limits. */
    private void pan(double dx, double dy) {
        double[] r = currentRange();
        double[] limits = renderer.getPanLimits();
        if (limits != null) {
            dx = clampShift(dx, r[0], r[1], limits[0], limits[1]);
            dy = clampShift(dy, r[2], r[3], limits[2], limits[3]);
        }
        if (!renderer.isPanXEnabled())
            dx = 0;
        if (!renderer.isPanYEnabled())
            dy = 0;
        setRange(r[0] + dx, r[1] + dx, r[2] + dy, r[3] + dy);
        d();
    }

    private static double clampShift(double d, double min, double max, double lo, double hi) {
        if (d < 0 && min + d < lo)
            d = Math.min(0, lo - min);
        if (d > 0 && max + d > hi)
            d = Math.max(0, hi - max);
        return d;
    }

    private void setRange(double xMin, double xMax, double yMin, double yMax) {
        renderer.a(xMin);
        renderer.b(xMax);
        renderer.c(yMin);
        renderer.d(yMax);
    }

    /** The window to draw: the renderer's, with unset (NaN) bounds taken from the data. */
    private double[] currentRange() {
        double[] r = { renderer.getXAxisMin(), renderer.getXAxisMax(), renderer.getYAxisMin(),
                renderer.getYAxisMax() };
        double big = Double.MAX_VALUE;
        double[] data = { big, -big, big, -big };
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                double x = series.getX(i), y = series.getY(i);
                if (y == NULL_VALUE || Double.isNaN(y))
                    continue;
                data[0] = Math.min(data[0], x);
                data[1] = Math.max(data[1], x);
                data[2] = Math.min(data[2], y);
                data[3] = Math.max(data[3], y);
            }
        }
        for (int i = 0; i < 4; i++)
            if (Double.isNaN(r[i]))
                r[i] = data[0] <= data[1] ? data[i] : (i % 2 == 0 ? -1 : 1);
        if (r[1] <= r[0])
            r[1] = r[0] + 1;
        if (r[3] <= r[2])
            r[3] = r[2] + 1;
        return r;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastX = event.getX();
            lastY = event.getY();
            if (getParent() != null)
                getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        case MotionEvent.ACTION_MOVE:
            if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                double[] r = currentRange();
                float w = Math.max(1, area[2] - area[0]), h = Math.max(1, area[3] - area[1]);
                pan(-(event.getX() - lastX) * (r[1] - r[0]) / w,
                        (event.getY() - lastY) * (r[3] - r[2]) / h);
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        case MotionEvent.ACTION_POINTER_UP:
            // The finger left on the screen continues the drag from where it is.
            int up = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(up);
            lastY = event.getY(up);
            return true;
        default:
            return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth(), height = getHeight();
        int[] m = renderer.getMargins();
        float labelSize = renderer.getLabelsTextSize();
        float titleSize = renderer.getAxisTitleTextSize();
        // As in the library: without a legend, the space below the chart holds the labels and
        // the x axis title.
        float legend = renderer.isShowLegend() ? renderer.getLegendHeight()
                : labelSize * 4 / 3 + titleSize;
        // This stub only leaves the legend space empty, whereas the library draws the legend there
        // while isShowLegend is true.
        float left = m[1], top = m[0], right = width - m[3], bottom = height - m[2] - legend;
        if (right <= left || bottom <= top)
            return;
        area[0] = left;
        area[1] = top;
        area[2] = right;
        area[3] = bottom;

        paint.setStyle(Paint.Style.FILL);
        if (renderer.isApplyBackgroundColor()) {
            paint.setColor(renderer.getMarginsColor());
            canvas.drawRect(0, 0, width, height, paint);
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, paint);
        }

        double[] r = currentRange();
        double sx = (right - left) / (r[1] - r[0]);
        double sy = (bottom - top) / (r[3] - r[2]);

        double[] xTicks = ticks(r[0], r[1], renderer.getXLabels());
        double[] yTicks = ticks(r[2], r[3], renderer.getYLabels());

        // grid, under the series
        paint.setStrokeWidth(1);
        paint.setColor(GRID_COLOR);
        if (renderer.m())
            for (double x : xTicks) {
                float px = (float) (left + (x - r[0]) * sx);
                canvas.drawLine(px, top, px, bottom, paint);
            }
        if (renderer.isShowGridY())
            for (double y : yTicks) {
                float py = (float) (bottom - (y - r[2]) * sy);
                canvas.drawLine(left, py, right, py, paint);
            }

        // series
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        float zeroY = (float) Math.max(top, Math.min(bottom, bottom + r[2] * sy));
        int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
        for (int s = 0; s < count; s++)
            drawSeries(canvas, dataset.getSeriesAt(s), renderer.getSeriesRendererAt(s), r, left,
                    bottom, sx, sy, zeroY);
        canvas.restore();

        if (renderer.isShowAxes()) {
            paint.setColor(renderer.getAxesColor());
            canvas.drawLine(left, bottom, right, bottom, paint);
            canvas.drawLine(left, top, left, bottom, paint);
        }

        // labels and axis titles, over the series; the y title runs up the left edge
        paint.setTextSize(labelSize);
        paint.setColor(renderer.getXLabelsColor());
        paint.setTextAlign(renderer.getXLabelsAlign());
        for (double x : xTicks)
            canvas.drawText(label(x), (float) (left + (x - r[0]) * sx), bottom + labelSize * 4 / 3,
                    paint);
        paint.setColor(renderer.getYLabelsColor());
        Align align = renderer.getYLabelsAlign();
        paint.setTextAlign(align);
        float lx = align == Align.LEFT ? left + titleSize + 4 * density
                : align == Align.RIGHT ? right - 4 * density : left + titleSize + labelSize;
        for (double y : yTicks)
            canvas.drawText(label(y), lx, (float) (bottom - (y - r[2]) * sy) - 2 * density, paint);

        paint.setTextSize(titleSize);
        paint.setTextAlign(Align.CENTER);
        paint.setColor(renderer.getXLabelsColor());
        canvas.drawText(renderer.getXTitle(), (left + right) / 2, bottom + labelSize * 4 / 3
                + titleSize, paint);
        paint.setColor(renderer.getYLabelsColor());
        canvas.save();
        canvas.rotate(-90, left + titleSize, (top + bottom) / 2);
        canvas.drawText(renderer.getYTitle(), left + titleSize, (top + bottom) / 2, paint);
        canvas.restore();
    }

    /**
     * Draws one series as connected lines, broken at null values, after filling each of its
     * BOUNDS_ALL areas between the line and the x axis.
     */
    private void drawSeries(Canvas canvas, XYSeries series, SimpleSeriesRenderer sr,
            double[] r, float left, float bottom, double sx, double sy, float zeroY) {
        Path line = new Path();
        Path fill = new Path();
        boolean open = false;
        float firstX = 0, lastPx = 0;
        for (int i = 0; i < series.getItemCount(); i++) {
            double y = series.getY(i);
            if (y == NULL_VALUE || Double.isNaN(y)) {
                if (open)
                    closeFill(fill, firstX, lastPx, zeroY);
                open = false;
                continue;
            }
            float px = clamp(left + (series.getX(i) - r[0]) * sx);
            float py = clamp(bottom - (y - r[2]) * sy);
            if (!open) {
                line.moveTo(px, py);
                fill.moveTo(px, zeroY);
                fill.lineTo(px, py);
                firstX = px;
                open = true;
            } else {
                line.lineTo(px, py);
                fill.lineTo(px, py);
            }
            lastPx = px;
        }
        if (open)
            closeFill(fill, firstX, lastPx, zeroY);

        if (sr instanceof XYSeriesRenderer) {
            paint.setStyle(Paint.Style.FILL);
            XYSeriesRenderer xy = (XYSeriesRenderer) sr;
            // Every fill is drawn the same, between the line and the x axis, whatever its type,
            // whereas the library gives each fill type its own area, such as up to the top or down
            // to the bottom of the chart.
            for (XYSeriesRenderer.FillOutsideLine f : xy.getFillOutsideLine()) {
                paint.setColor(f.getColor());
                canvas.drawPath(fill, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(sr.getColor());
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
    }

    private static void closeFill(Path fill, float firstX, float lastX, float zeroY) {
        fill.lineTo(lastX, zeroY);
        fill.lineTo(firstX, zeroY);
        fill.close();
    }

    /** Keeps far-off points at a drawable distance. */
    private static float clamp(double v) {
        return (float) Math.max(-1e6, Math.min(1e6, v));
    }

    /** About count evenly spaced round values between min and max. */
    private static double[] ticks(double min, double max, int count) {
        if (count < 1 || !(max > min))
            return new double[0];
        double raw = (max - min) / count;
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / mag;
        double step = (f < 1.5 ? 1 : f < 3 ? 2 : f < 7 ? 5 : 10) * mag;
        double first = Math.ceil(min / step) * step;
        int n = (int) Math.floor((max - first) / step) + 1;
        double[] t = new double[Math.max(0, n)];
        for (int i = 0; i < t.length; i++)
            t[i] = first + i * step;
        return t;
    }

    private static String label(double v) {
        if (Math.abs(v) < 1e-9)
            return "0";
        if (v == Math.rint(v) && Math.abs(v) < 1e15)
            return String.valueOf((long) v);
        return String.valueOf((float) v);
    }
}
