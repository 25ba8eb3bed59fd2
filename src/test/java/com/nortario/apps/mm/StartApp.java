/*
 * Runs the app in Robolectric the way a user would, and supplies the helpers that the other UI
 * tests share. launch starts MainActivity, type presses the keyboard buttons whose labels spell
 * the input, and focusPane keeps a StatementPane focused for those presses. settle drains the main
 * looper and the AsyncTask pool after each action. screenText flattens the visible view tree into
 * one text line per row, and collect finds the views of a given type. start chains these steps,
 * prints the lines and renders the window into a PNG.
 */
package com.nortario.apps.mm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import math.base.StatementPane;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would, in Robolectric (the host here), and is left out of the test run:
 * mvn test -Dtest=StartApp -Dexpr='2x+3=7' -Dpress=SOLVE (or GRAPH).
 * Types the expression on the app's own keyboard, presses the key, then the chooser's "Show steps",
 * prints the text the screen shows and saves a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        run(activity, System.getProperty("expr", "2x+3=7"), System.getProperty("press", "SOLVE"));
        for (String line : screenText(activity)) {
            System.out.println(line);
        }
        View root = activity.getWindow().getDecorView();
        // Before layout the decor view can be 0 by 0, and Bitmap.createBitmap rejects a zero size,
        // so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The directory is created first because FileOutputStream does not create missing parent
        // directories.
        new java.io.File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Starts MainActivity on today's date (Robolectric's own clock starts in 1970), so the app's
     * out-of-date notice shows as it does for a user; the keyboard is driven behind it.
     */
    public static MainActivity launch() {
        android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Types the input on the keyboard, presses SOLVE or GRAPH and, after a solve, "Show steps". */
    public static void run(MainActivity activity, String input, String press) {
        type(activity, input);
        focusPane(activity, (ViewGroup) activity.findViewById(R.id.editor));
        // Any press other than GRAPH, in any letter case, means SOLVE: "graph" presses the graph
        // key, and "x" presses the solve key.
        activity.findViewById("GRAPH".equalsIgnoreCase(press) ? R.id.keyboard_button_graph : R.id.button_solve).performClick();
        settle();
        // The button exists only while the operation chooser is showing, so otherwise it is null
        // and this step is skipped.
        View showSteps = activity.findViewById(R.id.oc_button_accept_radio);
        if (showSteps != null) {
            showSteps.performClick();
            settle();
        }
    }

    /** Presses, for each piece of the input, the key whose label it is (the longest that fits). */
    public static void type(MainActivity activity, String input) {
        ViewGroup editor = (ViewGroup) activity.findViewById(R.id.editor);
        List<Button> keys = new ArrayList<>();
        // Buttons are gathered once from the whole window, so keyboard keys outside the editor are
        // found too, but buttons added later are not.
        collect(editor.getRootView(), Button.class, keys);
        for (int i = 0; i < input.length(); ) {
            // A pane is refocused before every key, since a press can move the focus away.
            focusPane(activity, editor);
            if (input.charAt(i) == '^') {
                // An exponent is typed in the power template's pane, then the caret leaves it.
                activity.findViewById(R.id.button_k_exp).performClick();
                // The exponent runs over the letters and digits after '^'. In "x^2+1", end stops
                // at '+', "2" is typed into the power pane, next leaves that pane, and scanning
                // resumes at '+'. A '^' followed by no letter or digit types an empty exponent.
                int end = i + 1;
                while (end < input.length() && Character.isLetterOrDigit(input.charAt(end))) {
                    end++;
                }
                type(activity, input.substring(i + 1, end));
                focusPane(activity, editor);
                activity.findViewById(R.id.button_next).performClick();
                i = end;
                continue;
            }
            Button key = null;
            // The longest label that matches at i wins, so a two-character label beats a
            // one-character key that is its prefix.
            for (Button b : keys) {
                String label = b.getText().toString();
                // Empty labels are skipped because they match everywhere, and advancing i by zero
                // would loop forever. SOLVE and GRAPH are never typed, so typing cannot start a
                // solve.
                if (label.length() > 0 && input.startsWith(label, i) && b.getId() != R.id.button_solve
                        && b.getId() != R.id.keyboard_button_graph
                        && (key == null || label.length() > key.getText().length())) {
                    key = b;
                }
            }
            if (key == null) {
                throw new IllegalArgumentException("no key for '" + input.substring(i) + "'");
            }
            key.performClick();
            // i moves past the whole label, for example by 3 for a three-letter key.
            i += key.getText().length();
        }
        settle();
    }

    /** Keeps a pane focused, and tells Robolectric's activity which view has the focus. */
    public static void focusPane(MainActivity activity, ViewGroup editor) {
        // When the focus is on anything other than a pane, the last StatementPane in tree order
        // takes it. The editor must hold at least one pane, or get(-1) throws.
        if (!(activity.getWindow().getCurrentFocus() instanceof StatementPane)) {
            List<StatementPane> panes = new ArrayList<>();
            collect(editor, StatementPane.class, panes);
            panes.get(panes.size() - 1).requestFocus();
        }
        // The shadow's current focus is copied from the window, so code that asks the activity for
        // its focus sees the pane.
        shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
    }

    /** Runs the main looper, with its delayed posts, until the background work is over. */
    public static void settle() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // The loop ends after three quiet rounds in a row or after 3000 rounds. With a 20 ms sleep
        // per round, that caps the total sleeping at about 60 s.
        for (int quiet = 0, i = 0; quiet < 3 && i < 3000; i++) {
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            // While a task runs the clock stands still (the solver's 15 s deadline reads it), and
            // each quiet round waits a little, so a task just handed to a new thread is seen.
            if (busy) {
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            }
            // Any busy round resets the count, so the three quiet rounds must be consecutive.
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and leaves the looper as it is.
                return;
            }
        }
    }

    /** The texts the screen shows, one line per row of the content area. */
    public static List<String> screenText(MainActivity activity) {
        List<String> lines = new ArrayList<>();
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.container);
        rows(content, lines);
        return lines;
    }

    private static void rows(View v, List<String> lines) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each child of a list is one row, and the text of that child's whole subtree goes into
        // one line.
        if (v instanceof android.support.v7.widget.RecyclerView || v instanceof android.widget.ListView) {
            ViewGroup list = (ViewGroup) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                line(list.getChildAt(i), lines);
            }
        } else if (v instanceof TextView || v instanceof mm.component.ExpressionView) {
            // A text or expression view outside a list makes a line of its own, and other view
            // groups are searched further.
            line(v, lines);
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                rows(g.getChildAt(i), lines);
            }
        }
    }

    /** Adds the texts a view shows, joined into one line, unless it shows none. */
    private static void line(View v, List<String> lines) {
        StringBuilder line = new StringBuilder();
        text(v, line);
        if (line.toString().trim().length() > 0) {
            // Runs of whitespace, such as the spaces between TextViews, collapse to one space, so
            // a favorites row reads "2x+3=7 2 x + 3 = 7 Edit Solve Graph".
            lines.add(line.toString().trim().replaceAll("\\s+", " "));
        }
    }

    private static void text(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            // Each text is followed by a space, so neighbouring labels stay apart once joined.
            out.append(((TextView) v).getText()).append(' ');
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                text(g.getChildAt(i), out);
            }
        }
    }

    /**
     * The search is depth-first, with the view itself before its children. The list therefore
     * follows tree order and includes the root when it matches.
     */
    public static <T> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), type, out);
            }
        }
    }
}
