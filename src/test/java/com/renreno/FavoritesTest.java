/*
 * Tests the favorites flow end to end in Robolectric. The star button, or
 * KeyboardFragment.saveToFavorites, writes an expression into the "expressionsArchive" preference,
 * where entries are separated by '#'. The drawer's Favorites row lists those entries with Edit,
 * Solve, Graph and remove buttons. The helpers read the fragment in the container, the archive
 * string and the editor's text, and they click and then settle the looper, so each assertion sees
 * the finished effect.
 */
package com.renreno;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;
import com.nortario.apps.mm.GraphFragment;
import com.nortario.apps.mm.KeyboardFragment;
import com.nortario.apps.mm.MainActivity;
import com.nortario.apps.mm.StartApp;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import math.base.OperationChooserFragment;
import math.expr.Expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** ☆ saves the typed expression; Favorites lists, edits, solves, graphs, removes it. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private static Fragment shown(MainActivity a) {
        // The fragment currently in the content container tells which screen a press led to.
        return a.getFragmentManager().findFragmentById(R.id.container);
    }

    private static void drawer(MainActivity a, int row) {
        ((RecyclerView) a.findViewById(R.id.drawerList)).getChildAt(row).performClick();
        StartApp.settle();
    }

    private static String archive(MainActivity a) {
        // The value is null when nothing was ever saved, and an empty string once every entry has
        // been removed.
        return KeyboardFragment.getPreferences(a).getString("expressionsArchive", null);
    }

    private static void press(MainActivity a, int id) {
        a.findViewById(id).performClick();
        StartApp.settle();
    }

    private static String editorText(MainActivity a) {
        // The toString of the editor's first child gives its expression text, which is empty when
        // the editor is clear.
        return ((ViewGroup) a.findViewById(R.id.editor)).getChildAt(0).toString();
    }

    @Test
    public void starSavesAndFavoritesEditsSolvesGraphsAndRemoves() {
        MainActivity a = StartApp.launch();
        StartApp.type(a, "2x+3=7");
        StartApp.focusPane(a, (ViewGroup) a.findViewById(R.id.editor));
        // A pane is focused before the star is pressed, as in normal use.
        press(a, R.id.inputeditor_favourite);
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        // U+22C5, the multiplication dot, may stand between factors in the stored form, so it is
        // removed and the check reads as typed.
        assertEquals("#2x+3=7", archive(a).replace("\u22c5", ""));
        press(a, R.id.inputeditor_clear);
        assertEquals("", editorText(a));

        drawer(a, 4);
        // Each row shows the stored text, then the rendered pieces of the expression, then the
        // Edit, Solve and Graph labels.
        assertEquals("[2x+3=7 2 x + 3 = 7 Edit Solve Graph]", StartApp.screenText(a).toString().replace("\u22c5", ""));

        // action_1 is Edit, action_2 is Solve and action_3 is Graph, as the screen each one opens
        // shows.
        press(a, R.id.example_row_b_action_1);
        assertTrue(shown(a) instanceof KeyboardFragment);
        assertEquals("2x+3=7", editorText(a));

        drawer(a, 4);
        press(a, R.id.example_row_b_action_2);
        assertTrue(shown(a) instanceof OperationChooserFragment);
        assertTrue(StartApp.screenText(a).toString(), StartApp.screenText(a).contains("Show steps"));

        drawer(a, 4);
        press(a, R.id.example_row_b_action_3);
        assertTrue(shown(a) instanceof GraphFragment);
        // dataset is a private field of GraphFragment, read by reflection, and its first series is
        // titled with the left side, 2x+3.
        XYMultipleSeriesDataset data = ReflectionHelpers.getField(shown(a), "dataset");
        assertEquals("2x+3", data.getSeriesAt(0).getTitle().replace("\u22c5", ""));

        drawer(a, 4);
        press(a, R.id.example_remove);
        assertEquals(0, ((ListView) a.findViewById(R.id.favorites_swipe_list)).getCount());
        drawer(a, 0);
        // After drawer row 0 the archive reads as an empty string, not null, so the key stays but
        // holds no entries.
        assertEquals("", archive(a));
        drawer(a, 4);
        // With no favorites left, only the two empty-state texts show.
        assertEquals("[You haven't added any favorites yet!, Use the following buttons to add a problem to your history]",
                StartApp.screenText(a).toString());
    }

    /** An empty editor: ☆ stores nothing and says so. */
    @Test
    public void starOnEmptyEditorSavesNothing() {
        MainActivity a = StartApp.launch();
        StartApp.focusPane(a, (ViewGroup) a.findViewById(R.id.editor));
        press(a, R.id.inputeditor_favourite);
        assertEquals("Nothing to save", ShadowToast.getTextOfLatestToast());
        // Null means the archive key was never written.
        assertNull(archive(a));
    }

    /** Each archived favorite (lim, integral, dif …) parses back to the same expression; all are listed, rendered. */
    @Test
    public void archivedFormsParseBackAndAreAllListed() {
        MainActivity a = StartApp.launch();
        String[] inputs = { "lim(x_>2,(x^2-4)/(x-2))", "lim(x_>7+,(3x-21)/(x^2-x-42))", "lim(x_>inf,1/x)",
                "integral(x^2,x,1,3)", "integral((e^(-t)ln(1+e^(-t)))/(1+e^(-t)),t)", "dif(x,x^2arcsinx)",
                "dif2(x,x^3)", "log(2,8)+root(3,x)", "1<2x+1<5" };
        List<String> stored = new java.util.ArrayList<>();
        for (String input : inputs) {
            Expression e = KeyboardFragment.parseExpression(input);
            KeyboardFragment.saveToFavorites(a, e);
            // The newest entry is the part after the last '#', which is the form saveToFavorites
            // stored.
            stored.add(archive(a).substring(archive(a).lastIndexOf('#') + 1));
            Expression back = KeyboardFragment.parseExpression(stored.get(stored.size() - 1));
            // The input labels any failure, and a parse that returns null fails as a mismatch
            // rather than a NullPointerException.
            assertEquals(input, e.toString(), back == null ? null : back.toString());
        }
        drawer(a, 4);
        ListView list = (ListView) a.findViewById(R.id.favorites_swipe_list);
        assertEquals(inputs.length, list.getCount());
        for (int i = 0; i < inputs.length; i++) {
            // getView builds each row fresh, so rows off screen are checked as well as visible
            // ones.
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            assertEquals(stored.get(i), ((TextView) row.findViewById(R.id.expression_string)).getText().toString());
            // A single child in favorites_editor means the entry was rendered.
            assertEquals(1, ((ViewGroup) row.findViewById(R.id.favorites_editor)).getChildCount());
        }
    }

    /** ✕ on the middle row keeps the other two, in order; the FAB then opens an empty keyboard. */
    @Test
    public void removingAMiddleRowKeepsTheOthersAndFabOpensEmptyKeyboard() {
        MainActivity a = StartApp.launch();
        // Typing 2x first puts text in the editor, so an empty editor after the FAB shows that it
        // opens a clean keyboard.
        StartApp.type(a, "2x");
        for (String s : new String[] { "x+1", "y-2", "3z" }) {
            KeyboardFragment.saveToFavorites(a, KeyboardFragment.parseExpression(s));
        }
        drawer(a, 4);
        ListView list = (ListView) a.findViewById(R.id.favorites_swipe_list);
        // Child 1 is y-2, the middle of the three entries.
        list.getChildAt(1).findViewById(R.id.example_remove).performClick();
        StartApp.settle();
        assertEquals(2, list.getCount());
        press(a, R.id.favorites_fab);
        assertTrue(shown(a) instanceof KeyboardFragment);
        assertEquals("", editorText(a));
        // The remaining entries keep their order, with x+1 before 3z.
        assertEquals("x+1#3z", archive(a).replace("\u22c5", ""));
        drawer(a, 4);
        assertEquals("[x+1 x + 1 Edit Solve Graph, 3z 3 z Edit Solve Graph]", StartApp.screenText(a).toString().replace("\u22c5", ""));
    }

    /** Edit on a one-sided limit row opens the keyboard with that limit. */
    @Test
    public void editOfOneSidedLimitKeepsTheLimit() {
        MainActivity a = StartApp.launch();
        Expression limit = KeyboardFragment.parseExpression("lim(x_>7+,(3x-21)/(x^2-x-42))");
        KeyboardFragment.saveToFavorites(a, limit);
        drawer(a, 4);
        press(a, R.id.example_row_b_action_1);
        assertTrue(shown(a) instanceof KeyboardFragment);
        Expression edited = KeyboardFragment.parseExpression(editorText(a));
        // The archive form uses x_>7+ while the editor's text uses x->7+, and the one-sided +
        // survives the round trip.
        assertTrue(editorText(a), edited != null && edited.toString().startsWith("lim(x->7+,"));
    }

    /** Solve on a favorite the engine can do nothing with: an info dialog, not a crash. */
    @Test
    public void solveOfAFavoriteWithNoStepsSaysSo() {
        MainActivity a = StartApp.launch();
        KeyboardFragment.saveToFavorites(a, KeyboardFragment.parseExpression("x"));
        drawer(a, 4);
        press(a, R.id.example_row_b_action_2);
        List<TextView> texts = new java.util.ArrayList<>();
        StartApp.collect(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, texts);
        // The message is the second TextView in the dialog's tree order.
        assertEquals("Math cannot do anything with that input.", texts.get(1).getText().toString());
    }
}
