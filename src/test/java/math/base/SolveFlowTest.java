/*
 * Drives the solve flow from the editor. The helpers start the app with a cleared editor, type a
 * definite integral into its template and press SOLVE, and close() takes the last launched
 * activity through pause, stop and destroy. The static last field is shared with SaveShareTest and
 * WorksheetTest, whose teardowns call close(), so every test must get its activity through start()
 * for that activity to be closed. press clicks a view by id and then settles the app, so posted
 * work has run before the next assertion.
 */
package math.base;

import android.app.Dialog;
import android.app.Instrumentation;
import android.view.ViewGroup;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;
import com.gc.materialdesign.b.h;
import com.nortario.apps.mm.KeyboardFragment;
import com.nortario.apps.mm.MainActivity;
import com.nortario.apps.mm.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** SOLVE on the keyboard, the variable dialog, the chooser and its Show steps / Cancel. */
@RunWith(RobolectricTestRunner.class)
public class SolveFlowTest {

    /**
     * Set by every start() and read by close(); it is static so that teardowns in other test
     * classes can reach it.
     */
    private static MainActivity last;

    /** Starts the app with an empty editor (the editor layout is static, so it outlives a test). */
    static MainActivity start() {
        MainActivity a = last = StartApp.launch();
        StartApp.focusPane(a, (ViewGroup) a.findViewById(R.id.editor));
        press(a, R.id.inputeditor_clear);
        return a;
    }

    /** Types ∫₁³ x² dx in the defined-integral template and presses SOLVE. */
    static MainActivity solveIntegral() {
        MainActivity a = start();
        StartApp.focusPane(a, (ViewGroup) a.findViewById(R.id.editor));
        press(a, R.id.keyboard_integral_defined);
        List<StatementPane> panes = new ArrayList<>();
        StartApp.collect(a.findViewById(R.id.editor), StatementPane.class, panes);
        // The template's panes: before it, upper bound, lower bound, integrand, variable, after it.
        String[] parts = {"", "3", "1", "x^2"};
        // Walks the panes from the integrand back to the upper bound: pane 3 gets x^2, pane 2 the
        // lower bound 1 and pane 1 the upper bound 3. The empty parts[0] is never typed.
        for (int i = 3; i > 0; i--) {
            panes.get(i).requestFocus();
            StartApp.type(a, parts[i]);
        }
        press(a, R.id.button_solve);
        return a;
    }

    /** Closes the app as a user leaving it, so its single worksheet is free for the next start. */
    @After
    public void close() {
        // A plain Instrumentation calls the activity's lifecycle callbacks in the order a user
        // leaving the app would cause.
        Instrumentation host = new Instrumentation();
        host.callActivityOnPause(last);
        host.callActivityOnStop(last);
        host.callActivityOnDestroy(last);
    }

    static void press(MainActivity a, int id) {
        a.findViewById(id).performClick();
        StartApp.settle();
    }

    /** The texts of the dialogs that show, each line closed by '|'. */
    static String dialogText() {
        StringBuilder s = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            List<TextView> views = new ArrayList<>();
            // getShownDialogs also lists dialogs that have since been dismissed; those are passed
            // as null instead of by their views.
            StartApp.collect(d.isShowing() ? d.getWindow().getDecorView() : null, TextView.class, views);
            for (TextView v : views) {
                s.append(v.getText()).append('|');
            }
        }
        return s.toString();
    }

    @Test
    public void chooserShowsTheResultThenCancelsOrShowsSteps() {
        MainActivity a = solveIntegral();
        List<String> chooser = StartApp.screenText(a);
        // ∫₁³ x² dx = (27 − 1)/3 = 26/3, which the chooser shows as the single screen text '26 3'.
        assertTrue(chooser.toString(), chooser.contains("Solution") && chooser.contains("26 3")
                && chooser.contains("Show steps") && chooser.contains("Cancel"));
        press(a, R.id.oc_button_cancel_radio);
        assertNull(a.findViewById(R.id.oc_button_accept_radio));
        // Cancel only closes the chooser: the accept button is gone and the editor still shows the
        // integral.
        assertEquals("∫ 3 1 x 2 d x", StartApp.screenText(a).get(0));

        StartApp.focusPane(a, (ViewGroup) a.findViewById(R.id.editor));
        press(a, R.id.button_solve);
        // Both presses of SOLVE are counted, giving 2.
        assertEquals(2, KeyboardFragment.getSolveCounter(a));
        press(a, R.id.oc_button_accept_radio);
        assertTrue(a.getFragmentManager().findFragmentById(R.id.container) instanceof WorksheetFragment);
        assertEquals("∫ 3 1 x 2 d x", StartApp.screenText(a).get(0));
    }

    @Test
    public void severalVariablesAskWhichOneToSolveFor() {
        MainActivity a = start();
        StartApp.type(a, "x+y=3");
        press(a, R.id.button_solve);
        // The dialog lists 'none' and then each variable of x+y=3 as its options.
        assertTrue(dialogText(), dialogText().contains("|none|x|y|"));
        h dialog = (h) ShadowDialog.getLatestDialog();
        // Option 1, x, is expected to be checked at first; the test then checks option 2 and
        // clicks, and expects the equation solved for y.
        assertEquals(1, dialog.b().getCheckedRadioButtonId());
        dialog.b().check(2);
        dialog.a().performClick();
        StartApp.settle();
        String result = StartApp.screenText(a).toString();
        assertTrue(result, result.contains("y = 3 - x"));
        press(a, R.id.oc_button_cancel_radio);

        // "none" solves nothing: the equation is only simplified, which gives nothing here.
        press(a, R.id.button_solve);
        dialog = (h) ShadowDialog.getLatestDialog();
        dialog.b().check(0);
        dialog.a().performClick();
        StartApp.settle();
        assertTrue(dialogText(), dialogText().contains("Info|Math cannot do anything with that input."));
    }
}
