/*
 * Drives the graph screen's details button into the analysis screen and reads that screen's result
 * list. The test graphs x^2 through GraphTest.graph and takes the intent MainActivity started. It
 * builds the analysis activity from that intent with open. It then checks the flat rows that rows
 * collects, where each heading is followed directly by its own rows.
 */
package com.nortario.apps.mm;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.e.a.tree.TreeAdapter;
import com.entertainment.nortario.apps.mm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The graph's details button opens the analysis of the graphed function. */
@RunWith(RobolectricTestRunner.class)
public class GraphAnalysisTest {

    /** The rows of the result list, in order. */
    static List<String> rows(GraphAnalysisView v) {
        // Reads the adapter rather than the child views, so every row counts whether laid out or
        // not; folded rows are absent, which the size check after the tap relies on.
        TreeAdapter adapter = (TreeAdapter) v.itemList.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++)
            out.add(adapter.getNode(i).toString());
        return out;
    }

    static GraphAnalysisView open(Intent intent) {
        // setup takes the activity through create, start and resume before settling, so the list
        // is filled when the test reads it.
        GraphAnalysisView v = Robolectric.buildActivity(GraphAnalysisView.class, intent).setup().get();
        StartApp.settle();
        return v;
    }

    @Test
    public void detailsAnalyseTheGraphedFunction() {
        MainActivity a = StartApp.launch();
        GraphTest.graph(a, 0, "x^2");
        a.findViewById(R.id.graph_details).performClick();
        GraphAnalysisView v = open(shadowOf(a).getNextStartedActivity());
        assertEquals("f = x^2", ((TextView) v.findViewById(R.id.analysis_function)).getText().toString());
        List<String> rows = rows(v);
        // A heading's index plus one is its first row, for example "Zeros" followed by "zero at x
        // = 0".
        assertEquals("zero at x = 0", rows.get(rows.indexOf("Zeros") + 1));
        assertEquals("even", rows.get(rows.indexOf("Parity") + 1));
        assertEquals("none", rows.get(rows.indexOf("Discontinuities") + 1));
        assertTrue(rows.contains("Critical points: x = 0  (0, 0.0)"));
        assertTrue(rows.contains("(-∞, 0): decreasing"));
        assertTrue(rows.contains("(0, ∞): increasing"));

        // Tapping a heading shows it with its rows below the list, and folds them in the list.
        v.itemList.measure(0, 0);
        // A layout 5000 pixels tall gives every row a child view, so child index equals row index
        // and getChildAt finds the Parity heading by its position in rows.
        v.itemList.layout(0, 0, 1000, 5000);
        View parity = v.itemList.getChildAt(rows.indexOf("Parity"));
        parity.performClick();
        assertEquals("Parity\neven", v.detailView.getText().toString());
        // Parity has one row, "even", so folding it leaves the list one row shorter.
        assertEquals(rows.size() - 1, rows(v).size());
    }

    /** Integrals, derivatives, limits and equations (one curve per side) are not analysed. */
    @Test
    public void noDetailsButtonForAnIntegral() {
        MainActivity a = StartApp.launch();
        GraphTest.graph(a, R.id.keyboard_integral_defined, "2", "0", "x");
        // Both a definite integral and an equation leave the button INVISIBLE.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.graph_details).getVisibility());
        GraphTest.graph(a, 0, "x^2=4");
        assertEquals(View.INVISIBLE, a.findViewById(R.id.graph_details).getVisibility());
    }
}
