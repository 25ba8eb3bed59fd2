/*
 * Types on MainActivity's keyboard and compares the editor's serialised text with what
 * KeyboardFragment.parseExpression accepts. press focuses the editor before every key, clicks the
 * key, settles once at the end and returns editor. editor joins the toString of each child of the
 * editor. Tables of key arrays built with k drive most tests. Popups are reached by tap or long
 * click and found as the newest window, and dialogs are read through text.
 */
package com.nortario.apps.mm;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mm.component.ExpressionView;

import static com.entertainment.nortario.apps.mm.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Typing on the keyboard and the random example: what the editor serialises. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardTest {

    /** The editor's text, as KeyboardFragment.readExpression joins it. */
    static String editor(MainActivity a) {
        // Only the editor's direct children are joined; an empty editor yields "".
        ViewGroup e = (ViewGroup) a.findViewById(editor);
        String s = "";
        for (int i = 0; i < e.getChildCount(); i++) {
            s += e.getChildAt(i).toString();
        }
        return s;
    }

    static String press(MainActivity a, int... keys) {
        for (int key : keys) {
            StartApp.focusPane(a, (ViewGroup) a.findViewById(editor));
            a.findViewById(key).performClick();
        }
        // Settles once after all keys, so the returned text reflects every press.
        StartApp.settle();
        return editor(a);
    }

    static int[] k(int... keys) {
        // Varargs lets the case tables write key lists inline.
        return keys;
    }

    /** A message dialog's title and message. */
    static String text(Dialog d) {
        List<TextView> texts = new ArrayList<>();
        StartApp.collect(d.getWindow().getDecorView(), TextView.class, texts);
        // The first TextView is the title and the second the message; a dialog with fewer than two
        // makes get(1) throw.
        return texts.get(0).getText() + ": " + texts.get(1).getText();
    }

    /** Plain keys, then each template key, give what the parser reads. */
    @Test
    public void keysAndTemplatesSerialise() {
        MainActivity a = StartApp.launch();
        press(a, inputeditor_clear); // the editor is static: it keeps what an earlier screen typed
        StartApp.type(a, "2x+3=7");
        assertEquals("2x+3=7", editor(a));
        Object[][] cases = { { k(keyboard_divide, button_nr1, button_next, button_var_x), "(1)/(x)" },
                { k(button_var_x, button_exponent), "x^(2)" }, { k(button_var_x, button_k_exp, button_nr3), "x^(3)" },
                { k(button_sqrt, button_var_x), "root(2,x)" },
                { k(button_k_root, button_nr3, button_next, button_var_x), "root(3,x)" },
                { k(keyboard_log, button_nr2, button_next, button_nr8), "log(2,8)" },
                { k(keyboard_ln, button_var_x, button_k_plus, button_nr1), "ln(x+1)" },
                { k(keyboard_integral_undefined, button_var_x), "integral(x,x)" },
                { k(keyboard_integral_defined, button_var_x, button_next, button_nr3, button_next, button_nr1),
                        "integral(x,x,1,3)" },
                { k(keyboard_differential, button_var_x), "dif(x)" },
                { k(button_lim, button_var_x, button_next, button_nr2, button_next, button_var_x), "lim(x_>2,x)" } };
        for (Object[] c : cases) {
            press(a, inputeditor_clear);
            // Each case starts from a cleared editor so no text carries over from the case before;
            // the serialised text must also parse.
            assertEquals(c[1], press(a, (int[]) c[0]));
            assertNotNull((String) c[1], KeyboardFragment.parseExpression((String) c[1]));
        }
        // The variable typed after the editor was read once is the integral's variable.
        press(a, inputeditor_clear);
        press(a, keyboard_integral_undefined, button_var_x);
        assertEquals("integral(x,y)", press(a, button_next, button_var_y));
    }

    @Test
    public void caretBackspaceAndClear() {
        MainActivity a = StartApp.launch();
        press(a, inputeditor_clear);
        // Caret steps: "12"; previous moves before the 2 and 3 goes in, "132"; backspace removes
        // that 3, "12"; next then previous lands between 1 and 2 again, so 4 gives "142".
        assertEquals("12", press(a, button_nr1, button_nr2));
        assertEquals("132", press(a, button_previous, button_nr3));
        assertEquals("12", press(a, button_backspace));
        assertEquals("142", press(a, button_next, button_previous, button_nr4));
        // An empty template goes as a whole; then clear empties the editor.
        assertEquals("142", press(a, button_next, keyboard_divide, button_backspace));
        assertEquals("", press(a, inputeditor_clear));
        // The left parenthesis key gives a pair with x typed inside it, "(x)".
        assertEquals("(x)", press(a, keyboard_button_left_parenthesis, button_var_x));
    }

    @Test
    public void popupsInsertTheirText() {
        MainActivity a = StartApp.launch();
        // key, popup item, keys before, keys after, what the editor then reads; abc is a tap
        Object[][] cases = { { keyboard_button_sin, 0, k(), k(button_var_x), "arcsin(x)" },
                { keyboard_button_sec, 2, k(), k(button_var_x), "arcsech(x)" },
                { keyboard_button_left_parenthesis, 0, k(), k(button_var_x), "[x]" },
                { keyboard_button_point_degree, 1, k(button_nr3, button_nr0), k(), "30°" },
                { keyboard_button_smaller, 0, k(button_nr3), k(button_var_x), "3≤x" },
                { keyboard_button_greater, 0, k(button_nr3), k(button_var_x), "3≥x" },
                { keyboard_button_abc, 3, k(button_nr3), k(), "3d" },
                { keyboard_differential, 0, k(), k(button_var_x, button_k_exp, button_nr3), "dif2(x^(3))" } };
        for (Object[] c : cases) {
            press(a, inputeditor_clear);
            // Keys before the popup are typed first so the popup item can act on them, as the
            // degree sign after 30 gives "30°".
            press(a, (int[]) c[2]);
            StartApp.focusPane(a, (ViewGroup) a.findViewById(editor));
            View key = a.findViewById((Integer) c[0]);
            // The abc key opens its popup on a tap and all others on a long press; when the click
            // reports it was handled, the editor is focused again before a popup item is tapped.
            if (c[0].equals(keyboard_button_abc) ? key.performClick() : key.performLongClick()) {
                StartApp.focusPane(a, (ViewGroup) a.findViewById(editor));
            }
            List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
            List<View> all = new ArrayList<>(), items = new ArrayList<>();
            // The popup is the newest window the window manager holds; its clickable leaf views
            // are its items in layout order, and c[1] picks one of them.
            StartApp.collect(windows.get(windows.size() - 1), View.class, all);
            for (View v : all) {
                if (v.isClickable() && !(v instanceof ViewGroup)) {
                    items.add(v);
                }
            }
            items.get((Integer) c[1]).performClick();
            // The keys after the item finish the input, for example x after arcsin gives
            // "arcsin(x)".
            assertEquals(c[4], press(a, (int[]) c[3]));
            assertNotNull((String) c[4], KeyboardFragment.parseExpression((String) c[4]));
        }
    }

    /** The random key always shows one of the nine examples, each shown so it parses back. */
    @Test
    public void randomExampleIsOneOfTheNine() {
        MainActivity a = StartApp.launch();
        List<String> nine = Arrays.asList("(x^(2)-4)/(x-2)", "lim(x_>2,((x^(2)-4)/(x-2)))",
                "integral((x^(2)-4)/(x-2),x,1,3)", "lim(x_>7\u207a,((3x-21)/(x^(2)-x-42)))",
                "integral((e^(-t)ln(1+e^(-t)))/(1+e^(-t)),t)", "dif(x^(2)arcsinx)", "tan(240°)",
                "1-sinx=0", "ln((x^(3)e^(x)))");
        for (int i = 0; i < 12; i++) {
            // Twelve presses, each of which must show one of the nine texts; which one appears is
            // not checked.
            String shown = press(a, inputeditor_random);
            assertTrue(shown, nine.contains(shown));
        }
        String[] sources = { "(x^2-4)/(x-2)", "lim(x_>2,(x^2-4)/(x-2))", "integral((x^2-4)/(x-2), x, 1, 3)",
                "lim(x_>7+,(3x-21)/(x^2-x-42))", "integral((e^(-t) ln (1+e^(-t)))/(1+e^(-t)),t)",
                "dif(x,x^2arcsinx)", "tan(240\u00b0)", "1-sin x = 0", "ln(x^3e^x)" };
        for (int i = 0; i < sources.length; i++) {
            ExpressionView view = new ExpressionView(a);
            // Each source string, parsed and shown in an ExpressionView, serialises to the
            // matching entry of nine, for example "(x^2-4)/(x-2)" to "(x^(2)-4)/(x-2)".
            view.setExpression(KeyboardFragment.parseExpression(sources[i]), true, true);
            assertEquals(nine.get(i), view.toString());
            // The same expression comes back, brackets aside (the views add redundant ones) and the
            // variable x that the compact d/dx notation leaves out.
            assertEquals(String.valueOf(KeyboardFragment.parseExpression(sources[i]))
                            .replace("DIFFERENTATION(x,", "DIFFERENTATION(").replaceAll("[()]", ""),
                    String.valueOf(KeyboardFragment.parseExpression(nine.get(i))).replaceAll("[()]", ""));
        }
    }

    /** SOLVE on input that can't be read tells why and starts nothing; a big trig argument warns. */
    @Test
    public void solveTellsWhatIsWrongWithTheInput() {
        MainActivity a = StartApp.launch();
        press(a, inputeditor_clear, button_solve);
        // An empty editor gives a dialog titled "Error".
        assertTrue(text(ShadowDialog.getLatestDialog()).startsWith("Error: "));
        press(a, keyboard_divide, button_next, button_var_x, button_solve);
        // A divide template with x in its second pane and its first pane empty gives the
        // empty-term error and leaves the keyboard fragment shown.
        assertEquals("Error: Warning, empty term", text(ShadowDialog.getLatestDialog()));
        assertTrue(a.getFragmentManager().findFragmentById(container) instanceof KeyboardFragment);
        press(a, inputeditor_clear);
        StartApp.type(a, "sin30");
        a.findViewById(button_solve).performClick();
        StartApp.settle();
        String info = null;
        // Scans every shown dialog and keeps the last one of class a whose text starts with
        // "Info", so earlier dialogs don't hide it; info stays null if none matches.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            info = d instanceof com.gc.materialdesign.b.a && text(d).startsWith("Info") ? text(d) : info;
        }
        // The expected text goes through Messages.translate, so it follows the active language.
        assertTrue(info, info.startsWith("Info: " + math.base.Messages.translate("Radian is default, not degree.")));
    }
}
