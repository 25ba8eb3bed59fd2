/*
 * Exercises the worksheet shown after 'Show steps' for a solved integral or equation: its rows,
 * the feedback card kept last, the FAB, expanding a group row, the favorites and chart menu items,
 * and the edit mode for suggesting a step's text. Each test reaches the worksheet through
 * SolveFlowTest's helpers and showSteps. Rows are read through row(), which scrolls the list so
 * the RecyclerView binds them, and the activity is closed by SolveFlowTest's teardown.
 */
package math.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.app.Dialog;
import android.widget.EditText;

import com.e.a.node.ActionTreeNode;
import com.e.a.node.ViewTreeNode;
import com.entertainment.nortario.apps.mm.R;
import com.gc.materialdesign.b.h;
import com.nortario.apps.mm.GraphFragment;
import com.nortario.apps.mm.KeyboardFragment;
import com.nortario.apps.mm.MainActivity;
import com.nortario.apps.mm.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The worksheet after "Show steps": rows, feedback card, FAB, row taps, menu, Edit. */
@RunWith(RobolectricTestRunner.class)
public class WorksheetTest {

    @After
    public void close() {
        new SolveFlowTest().close();
    }

    /** Presses the chooser's "Show steps" and returns the worksheet. */
    static WorksheetFragment showSteps(MainActivity a) {
        SolveFlowTest.press(a, R.id.oc_button_accept_radio);
        // After 'Show steps' the worksheet is the container's fragment, which this returns.
        return (WorksheetFragment) a.getFragmentManager().findFragmentById(R.id.container);
    }

    /** The row view at an adapter position, after scrolling the list to it. */
    static RecyclerView.ViewHolder row(WorksheetFragment w, int position) {
        // RecyclerView gives a view holder only for a bound position and gives null otherwise, so
        // the list is scrolled there and settled first.
        w.recyclerView.scrollToPosition(position);
        StartApp.settle();
        return w.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void showStepsListsTheStepsThenTheFeedbackCard() {
        MainActivity a = SolveFlowTest.solveIntegral();
        WorksheetFragment w = showSteps(a);
        List<String> screen = StartApp.screenText(a);
        assertEquals("∫ 3 1 x 2 d x", screen.get(0));
        // The second row starts with the rule ∫ t^n dt, used for the integrand x².
        assertTrue(screen.toString(), screen.get(1).startsWith("\u222b t^n dt"));
        int last = w.adapter.getItemCount() - 1;
        // The feedback card is the last adapter node, and the node just before it is the final
        // 'Calculate' step.
        assertTrue(w.adapter.getNode(last) instanceof ActionTreeNode);
        assertTrue(((ViewTreeNode) w.adapter.getNode(last - 1)).text.startsWith("Calculate"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.wv_fab).getVisibility());
        assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.menu_ic_save).isVisible());
        // The steps are drawn without the editor's hints (" x+4 " over " x-2 " in a fraction).
        List<StatementPane> panes = new ArrayList<>();
        StartApp.collect(a.findViewById(R.id.container), StatementPane.class, panes);
        for (StatementPane p : panes) assertEquals(null, p.getHint());
    }

    @Test
    public void tappingAGroupRowShowsAndHidesItsSubSteps() {
        WorksheetFragment w = showSteps(SolveFlowTest.solveIntegral());
        int count = w.adapter.getItemCount();
        // Row 3 ("Simplify the sum ...") starts with its two sub-steps hidden.
        com.a.WorksheetViewHolder group = (com.a.WorksheetViewHolder) row(w, 3);
        // The group row shows how many sub-steps are hidden, and expanding it inserts exactly that
        // many rows.
        assertEquals("2", group.hiddenCountText.getText().toString());
        group.itemView.performClick();
        assertEquals(count + 2, w.adapter.getItemCount());
        // The row's action button (shown with the step's description) hides them again.
        row(w, 3).itemView.findViewById(R.id.worksheet_item_action).performClick();
        // Collapsing the group brings the row count back to where it started.
        assertEquals(count, w.adapter.getItemCount());
    }

    @Test
    public void worksheetMenuAddsToFavoritesAndGraphs() {
        MainActivity a = SolveFlowTest.solveIntegral();
        showSteps(a);
        shadowOf(a).clickMenuItem(R.id.menu_ic_add_to_favorites);
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        // The favorites archive is one preferences string, and the new entry ends it in parser
        // form, with INTEGRAL written as integral.
        String archive = KeyboardFragment.getPreferences(a).getString(a.getString(R.string.expressionsArchive), "");
        assertTrue(archive, archive.endsWith("integral(x^2,x,1,3)"));

        // The chart item puts a GraphFragment in the container.
        shadowOf(a).clickMenuItem(R.id.menu_ic_chart);
        StartApp.settle();
        assertTrue(a.getFragmentManager().findFragmentById(R.id.container) instanceof GraphFragment);
    }

    @Test
    public void editModeLetsTheUserSuggestAStepText() {
        MainActivity a = SolveFlowTest.solveIntegral();
        WorksheetFragment w = showSteps(a);
        // The step handler gives its described row an action; the pen shows only on such a row.
        int last = w.adapter.getItemCount() - 2;
        View pen = row(w, last).itemView.findViewById(R.id.worksheet_item_edit);
        assertEquals(View.GONE, pen.getVisibility());
        // Menu item id 1 switches edit mode on; the row is read again afterwards, and the pen must
        // now show.
        shadowOf(a).clickMenuItem(1);
        pen = row(w, last).itemView.findViewById(R.id.worksheet_item_edit);
        assertEquals(View.VISIBLE, pen.getVisibility());

        pen.performClick();
        // The pen opens a dialog titled 'Edit description' that starts from the step's current
        // text.
        assertTrue(SolveFlowTest.dialogText(), SolveFlowTest.dialogText().contains("Edit description|Calculate"));
        Dialog d = ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        StartApp.collect(d.getWindow().getDecorView(), EditText.class, fields);
        // The suggestion restates the step's numbers: 27/3 − 1/3 = 26/3, the integral's value.
        fields.get(0).setText("Work out 27/3 - 1/3");
        ((com.gc.materialdesign.b.a) d).c().performClick();
        assertEquals("Thank you for your submission", ShadowToast.getTextOfLatestToast());

        // The same menu item switches edit mode off, and the pen is hidden again.
        shadowOf(a).clickMenuItem(1);
        assertEquals(View.GONE, row(w, last).itemView.findViewById(R.id.worksheet_item_edit).getVisibility());
    }

    @Test
    public void anEquationsCheckKeepsTheCardLastAndTheNextProblemStartsAfresh() {
        MainActivity a = SolveFlowTest.start();
        StartApp.type(a, "x+y=3");
        SolveFlowTest.press(a, R.id.button_solve);
        ((h) ShadowDialog.getLatestDialog()).a().performClick();
        StartApp.settle();
        WorksheetFragment w = showSteps(a);
        List<String> screen = StartApp.screenText(a);
        // For an equation the worksheet ends with a check step, and the feedback card still comes
        // after it.
        assertEquals("The solution satisfies the original equation x = 3 - y checks out", screen.get(screen.size() - 1));
        int last = w.adapter.getItemCount() - 1;
        assertTrue(w.adapter.getNode(last) instanceof ActionTreeNode);
        assertEquals("The solution satisfies the original equation", ((ViewTreeNode) w.adapter.getNode(last - 1)).text);

        // The next problem, typed on the FAB's new keyboard, gets a fresh worksheet.
        SolveFlowTest.press(a, R.id.wv_fab);
        SolveFlowTest.press(a, R.id.keyboard_differential);
        StartApp.type(a, "x^2");
        SolveFlowTest.press(a, R.id.button_solve);
        showSteps(a);
        screen = StartApp.screenText(a);
        assertTrue(screen.toString(), screen.get(0).startsWith("( x 2 ) '"));
    }
}
