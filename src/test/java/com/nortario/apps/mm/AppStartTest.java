/*
 * Robolectric tests that launch MainActivity through StartApp and drive it the way a user would.
 * Drawer rows and the back button change the fragment in the container, and the toolbar menu
 * starts the Settings activity or a feedback chooser. After each action the test calls
 * StartApp.settle and then reads the current fragment with shown(), so every assertion follows the
 * screen history the clicks have built up. One test types an equation, presses SOLVE and checks
 * the text that lands on the worksheet.
 */
package com.nortario.apps.mm;

import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.entertainment.nortario.apps.mm.R;
import com.renreno.FavoritesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import math.base.WorksheetFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts with its own manifest and resources; the drawer and the menu open each screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Whatever fragment currently fills the container, or null when none is attached.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void drawerOpensEachScreenAndMenuOpensSettings() {
        MainActivity activity = StartApp.launch();
        assertTrue(shown(activity) instanceof KeyboardFragment);
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.drawerList);
        assertEquals(5, drawer.getChildCount());
        Class<?>[] screens = { WorksheetFragment.class, GraphFragment.class,
                ProblemGeneratorFragment.class, FavoritesFragment.class, KeyboardFragment.class };
        // rows[i] is the drawer row that opens screens[i]. Row 0, the keyboard, comes last, so the
        // walk ends on the keyboard with four screens stacked behind it.
        int[] rows = { 1, 2, 3, 4, 0 };
        for (int i = 0; i < rows.length; i++) {
            drawer.getChildAt(rows[i]).performClick();
            StartApp.settle();
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(shown(activity)));
        }
        // Back walks the screens in reverse, and from the first one closes the app.
        for (int i = screens.length - 2; i >= 0; i--) {
            // i runs from 3 down to 0 because screens[4], the keyboard, is the one showing, so the
            // first back lands on FavoritesFragment.
            activity.onBackPressed();
            StartApp.settle();
            assertTrue("back to " + screens[i].getSimpleName(), screens[i].isInstance(shown(activity)));
        }
        // After WorksheetFragment, one more back returns to the keyboard the app started on, and
        // the back after that finishes the activity.
        activity.onBackPressed();
        StartApp.settle();
        assertTrue(shown(activity) instanceof KeyboardFragment);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_actionbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_settings, 0);
        // The shadow records the intent instead of starting Settings, so the test builds Settings
        // from that same intent to check that its language preference exists.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.class.getName(), next.getComponent().getClassName());
        Settings settings = Robolectric.buildActivity(Settings.class, next).setup().get();
        assertNotNull(settings.findPreference(settings.getString(R.string.settings_lang_key)));
    }

    /**
     * The StartApp way: type 2x+3=7, SOLVE, "Show steps": the worksheet shows the steps, down to
     * x=2.
     */
    @Test
    public void solveShowsStepsOnTheWorksheet() {
        MainActivity activity = StartApp.launch();
        StartApp.run(activity, "2x+3=7", "SOLVE");
        assertTrue(shown(activity) instanceof WorksheetFragment);
        List<String> lines = StartApp.screenText(activity);
        assertTrue(lines.toString(), lines.size() > 2);
        // Fails if the worksheet still shows the input prompt instead of steps.
        assertTrue(lines.toString(), !lines.contains(math.base.Messages.translate("Please_enter")));
        // Spaces are removed because the screen may write "x = 2".
        assertTrue(lines.toString(), lines.toString().replace(" ", "").contains("x=2"));
    }

    /** The menu's "Send feedback" opens an e-mail chooser with a screenshot of the screen. */
    @Test
    public void sendFeedbackAttachesAScreenshot() throws Exception {
        MainActivity activity = StartApp.launch();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_actionbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_send_feedback, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android version: "));
        android.net.Uri shot = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull("no screenshot attached", shot);
        byte[] jpeg = java.nio.file.Files.readAllBytes(new java.io.File(shot.getPath()).toPath());
        // (b & 0xff) turns a signed byte into 0 to 255, so a raw byte of -1 compares equal to
        // 0xFF. The file must be over 100 bytes and start with the JPEG marker FF D8.
        assertTrue(jpeg.length > 100 && (jpeg[0] & 0xff) == 0xFF && (jpeg[1] & 0xff) == 0xD8);
    }
}
