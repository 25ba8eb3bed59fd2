/*
 * Exercises the graph screen end to end. graph types an input into the editor and presses GRAPH.
 * The tests then read the chart's private dataset and renderer through chart to check samples,
 * colours, axis ranges and fill. series and y read the sampled points, and y picks the sample
 * nearest a given x because samples rarely fall exactly on it. Menu actions go through the toolbar
 * menu of the same MainActivity, and each test starts from StartApp.launch.
 */
package com.nortario.apps.mm;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.entertainment.nortario.apps.mm.R;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import math.base.StatementPane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Graph what was typed, zoom, grid, add a function, share and save the image. */
@RunWith(RobolectricTestRunner.class)
public class GraphTest {

    /**
     * Clears the editor, types the input (into a template's panes when a template key is given,
     * last pane first, as SolveFlowTest does), presses GRAPH and returns the graph shown.
     */
    static GraphFragment graph(MainActivity a, int template, String... parts) {
        // When a graph is already showing there is no editor, so a back press returns to the
        // keyboard before typing.
        if (a.findViewById(R.id.editor) == null) {
            a.onBackPressed();
            StartApp.settle();
        }
        ViewGroup editor = (ViewGroup) a.findViewById(R.id.editor);
        StartApp.focusPane(a, editor);
        a.findViewById(R.id.inputeditor_clear).performClick();
        if (template == 0) {
            // Without a template only parts[0] is typed; any further parts are ignored.
            StartApp.type(a, parts[0]);
        } else {
            StartApp.focusPane(a, editor);
            a.findViewById(template).performClick();
            List<StatementPane> panes = new ArrayList<>();
            StartApp.collect(editor, StatementPane.class, panes);
            // Pane 0 is skipped and parts map to panes 1..n, filled last first: for the divide key
            // with "1", "x", pane 2 gets x and then pane 1 gets 1, giving 1/x.
            for (int i = parts.length; i > 0; i--) {
                panes.get(i).requestFocus();
                StartApp.type(a, parts[i - 1]);
            }
        }
        StartApp.focusPane(a, editor);
        a.findViewById(R.id.keyboard_button_graph).performClick();
        StartApp.settle();
        // The graph is the fragment now in the container; the cast fails if GRAPH showed something
        // else.
        return (GraphFragment) a.getFragmentManager().findFragmentById(R.id.container);
    }

    static <T> T chart(GraphFragment g, String field) {
        try {
            java.lang.reflect.Field f = GraphFragment.class.getDeclaredField(field);
            f.setAccessible(true);
            // Unchecked cast: the caller's target type fixes T, so a wrong field type fails at the
            // call site with a ClassCastException.
            return (T) f.get(g);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test as an assertion error instead of a checked
            // exception every caller would have to declare.
            throw new AssertionError(e);
        }
    }

    static XYSeries series(GraphFragment g, int i) {
        return ((XYMultipleSeriesDataset) chart(g, "dataset")).getSeriesAt(i);
    }

    /** The y drawn at x (the sample nearest to it). */
    static double y(XYSeries s, double x) {
        // Starts at sample 0 and moves to a later one only if it is strictly nearer, so on a tie
        // the earlier sample wins.
        int best = 0;
        for (int i = 0; i < s.getItemCount(); i++)
            if (Math.abs(s.getX(i) - x) < Math.abs(s.getX(best) - x))
                best = i;
        return s.getY(best);
    }

    static int color(GraphFragment g, int i) {
        return ((XYMultipleSeriesRenderer) chart(g, "renderer")).getSeriesRendererAt(i).getColor();
    }

    @Test
    public void graphKeyDrawsTheTypedFunction() {
        MainActivity a = StartApp.launch();
        GraphFragment g = graph(a, 0, "x^2");
        assertSame(a.findViewById(R.id.dashboard_chart_layout), g.chartView.getParent());
        assertTrue(g.chartView.getWidth() > 0);
        XYSeries curve = series(g, 0);
        assertEquals("x^2", curve.getTitle());
        for (int i = 0; i < curve.getItemCount(); i++)
            assertEquals(curve.getX(i) * curve.getX(i), curve.getY(i), 0.01);
        assertEquals(android.graphics.Color.RED, color(g, 0));
    }

    /** An equation draws both sides, a constant a flat line, a definite integral its area. */
    @Test
    public void equationConstantAndIntegral() {
        MainActivity a = StartApp.launch();
        GraphFragment g = graph(a, 0, "x^2=4");
        // An equation gives one series per side: at x = 3 the left side x^2 reads 9 and the right
        // side reads 4; a third series titled "Origin x" follows.
        assertEquals(9, y(series(g, 0), 3), 0.01);
        assertEquals(4, y(series(g, 1), 3), 0.01);
        assertEquals("Origin x", series(g, 2).getTitle());

        g = graph(a, 0, "5");
        XYSeries flat = series(g, 0);
        // More than 100 samples, each exactly 5 with zero tolerance.
        assertTrue(flat.getItemCount() > 100);
        for (int i = 0; i < flat.getItemCount(); i++)
            assertEquals(5, flat.getY(i), 0);

        g = graph(a, R.id.keyboard_integral_defined, "2", "0", "x");
        XYSeries area = series(g, 0);
        // The integral of x from 0 to 2 is drawn only over that interval, first sample at 0 and
        // last at 2; at 1.5 the area's edge has the integrand's value 1.5, and the renderer
        // carries one fill-outside-line setting.
        assertEquals(0, area.getX(0), 0.001);
        assertEquals(2, area.getX(area.getItemCount() - 1), 0.001);
        assertEquals(1.5, y(area, 1.5), 0.01);
        XYSeriesRenderer r = (XYSeriesRenderer) ((XYMultipleSeriesRenderer) chart(g, "renderer"))
                .getSeriesRendererAt(0);
        assertEquals(1, r.getFillOutsideLine().length);
    }

    /** 1/x: negative on the left, and the line breaks at 0 instead of joining -∞ to +∞. */
    @Test
    public void asymptoteBreaksTheLine() {
        MainActivity a = StartApp.launch();
        XYSeries s = series(graph(a, R.id.keyboard_divide, "1", "x"), 0);
        // 1/x gives -0.5 at -2 and 0.25 at 4.
        assertEquals(-0.5, y(s, -2), 0.001);
        assertEquals(0.25, y(s, 4), 0.001);
        int breaks = 0;
        for (int i = 0; i < s.getItemCount(); i++) {
            // Double.MAX_VALUE marks the break: exactly one sample carries it, within 0.1 of x =
            // 0.
            if (s.getY(i) == Double.MAX_VALUE) {
                breaks++;
                assertEquals(0, s.getX(i), 0.1);
            }
        }
        assertEquals(1, breaks);
    }

    @Test
    public void zoomButtonsAndGridMenu() {
        MainActivity a = StartApp.launch();
        GraphFragment g = graph(a, 0, "x^2");
        XYMultipleSeriesRenderer r = chart(g, "renderer");
        // The initial x range spans 8, from -4 to 4.
        assertEquals(8, r.getXAxisMax() - r.getXAxisMin(), 1e-6);
        a.findViewById(R.id.graph_zoom_in).performClick();
        // Zoom in divides the span by 1.5, giving 8 / 1.5 ≈ 5.333; two zoom outs then multiply by
        // 1.5 twice, 5.333 × 2.25 = 12, which is 8 × 1.5.
        assertEquals(8 / 1.5, r.getXAxisMax() - r.getXAxisMin(), 1e-3);
        a.findViewById(R.id.graph_zoom_out).performClick();
        a.findViewById(R.id.graph_zoom_out).performClick();
        assertEquals(8 * 1.5, r.getXAxisMax() - r.getXAxisMin(), 1e-3);
        // Normal zoom restores the initial window, x from -4 and y up to 4.
        a.findViewById(R.id.graph_zoom_normal).performClick();
        assertEquals(-4, r.getXAxisMin(), 1e-6);
        assertEquals(4, r.getYAxisMax(), 1e-6);

        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar_actionbar);
        // m() starts true, and each press of the grid menu item flips it.
        assertTrue(r.m());
        toolbar.getMenu().performIdentifierAction(R.id.menu_ic_grid, 0);
        assertFalse(r.m());
        toolbar.getMenu().performIdentifierAction(R.id.menu_ic_grid, 0);
        assertTrue(r.m());
    }

    /** "Add function" opens the keyboard without SOLVE; the new curve is blue over the red one. */
    @Test
    public void addFunctionDrawsBothCurves() {
        MainActivity a = StartApp.launch();
        graph(a, 0, "x^2");
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar_actionbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_ic_add_function, 0);
        StartApp.settle();
        // After "add function" the keyboard is back with SOLVE disabled.
        assertFalse(a.findViewById(R.id.button_solve).isEnabled());
        GraphFragment g = graph(a, 0, "x");
        // The new function x becomes series 0 in blue, -3 at -3; the earlier x^2 moves to series 1
        // and stays red, 9 at -3.
        assertEquals(-3, y(series(g, 0), -3), 0.01);
        assertEquals(android.graphics.Color.BLUE, color(g, 0));
        assertEquals(9, y(series(g, 1), -3), 0.01);
        assertEquals(android.graphics.Color.RED, color(g, 1));
    }

    /** Share sends a JPEG through the chooser; save stores the image under Pictures/<app>/. */
    @Test
    public void shareAndSaveTheGraphImage() {
        MainActivity a = StartApp.launch();
        graph(a, 0, "x^2");
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar_actionbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_share, 0);
        // Share starts a chooser whose EXTRA_INTENT wraps the actual ACTION_SEND intent.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        toolbar.getMenu().performIdentifierAction(R.id.menu_ic_save, 0);
        StartApp.settle();
        assertEquals("File saved successfully", ShadowToast.getTextOfLatestToast());
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), a.getString(R.string.app_name));
        String[] saved = dir.list();
        // The app_name folder under Pictures must hold exactly one file, and its name must start
        // with "MM_".
        assertTrue(saved != null && saved.length == 1 && saved[0].startsWith("MM_"));
    }
}
