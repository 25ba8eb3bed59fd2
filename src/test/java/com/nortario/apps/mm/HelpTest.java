/*
 * Drives Help and the screens it opens. openHelp picks the Help menu item and builds the Help
 * activity it started. press clicks buttons by tag and returns the intent that was started, and
 * back taps the first image button in the toolbar and expects the screen to finish. For the
 * tutorials, highlighted reads by reflection which key the tutorial overlay points at, so the test
 * can press that key and step each tutorial through to its end.
 */
package com.nortario.apps.mm;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help and its tutorials; About, Credits and Translations. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /** The id of the key the tutorial overlay highlights now. */
    static int highlighted(MainActivity a) throws Exception {
        // Reads the showcaseView field of the keyboard fragment in the container, then its private
        // target field and that object's private view field; renaming either field makes this
        // throw.
        Object overlay = ((KeyboardFragment) a.getFragmentManager().findFragmentById(R.id.container)).showcaseView;
        Field target = overlay.getClass().getDeclaredField("target");
        target.setAccessible(true);
        Object c = target.get(overlay);
        Field view = c.getClass().getDeclaredField("view");
        view.setAccessible(true);
        return ((View) view.get(c)).getId();
    }

    static Help openHelp(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(R.id.menu_help, 0);
        return Robolectric.buildActivity(Help.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Presses the button with this tag and returns the screen it starts. */
    static Intent press(Activity a, Object tag) {
        List<Button> buttons = new ArrayList<>();
        // Searches the whole decor view, so every button with an equal tag is clicked; tags here
        // are strings for tutorials and the screen classes for About, Credits and Translations.
        StartApp.collect(a.getWindow().getDecorView(), Button.class, buttons);
        for (Button b : buttons) {
            if (tag.equals(b.getTag())) {
                b.performClick();
            }
        }
        return shadowOf(a).getNextStartedActivity();
    }

    static void back(Activity a) {
        List<ImageButton> back = new ArrayList<>();
        StartApp.collect(a.findViewById(R.id.toolbar), ImageButton.class, back);
        // The first ImageButton inside the toolbar is taken as the back button; the assertion
        // message names the screen that failed to finish.
        back.get(0).performClick();
        assertTrue(a.getClass().getSimpleName(), a.isFinishing());
    }

    /** Each tutorial, from the Help screen, highlights key after key, types its example and closes. */
    @Test
    public void eachTutorialTypesItsExample() throws Exception {
        MainActivity main = StartApp.launch();
        StartApp.settle();
        // On first launch a fractions tutorial is already running and highlights the divide key.
        assertEquals(R.id.keyboard_divide, highlighted(main)); // the first run's fractions tutorial
        String[][] tutorials = { { "eq", "2x-3=2" }, { "quotient", "(1)/(x)-(1)/(x+1)" },
                { "root", "(x^(3)+root(4,16))/(2)" }, { "log", "log(10,2)+log(10,5)" },
                { "trig", "2sinx-1=0" }, { "ln", "ln(root(2,y))" }, { "ineq", "3x-1<2" },
                { "integral", "integral(x^(2),x,1,3)" }, { "limit", "lim(x_>\u221e,(root(2,x^(2)-x))/(3x-1))" } };
        for (String[] t : tutorials) {
            Help help = openHelp(main);
            Intent next = press(help, t[0]);
            assertTrue(help.isFinishing());
            // Help finishes itself and hands the tutorial to a new MainActivity built from the
            // started intent.
            MainActivity a = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            StartApp.settle();
            // Presses whatever key is highlighted while a view tagged 1234567 remains; the cap of
            // 30 presses stops a tutorial that never ends, and the assertion after the loop then
            // reports it.
            for (int i = 0; i < 30 && a.getWindow().getDecorView().findViewWithTag(1234567) != null; i++) {
                KeyboardTest.press(a, highlighted(a));
            }
            assertNull(t[0], a.getWindow().getDecorView().findViewWithTag(1234567));
            // The editor must hold the tutorial's example, and that text must parse.
            assertEquals(t[1], KeyboardTest.editor(a));
            assertNotNull(t[1], KeyboardFragment.parseExpression(t[1]));
        }
    }

    @Test
    public void aboutCreditsAndTranslationsOpenAndGoBack() {
        Help help = openHelp(StartApp.launch());
        Class<?>[] screens = { About.class, Credits.class, CreditsLang.class };
        int[] texts = { R.id.about_text, R.id.credits_text, R.id.credits_lang_text };
        for (int i = 0; i < screens.length; i++) {
            // The class doubles as the button tag and as the activity to build.
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], press(help, screens[i])).setup().get();
            // More than 10 characters shows the screen's text was filled in.
            assertTrue(((TextView) screen.findViewById(texts[i])).getText().length() > 10);
            back(screen);
        }
        // Help itself must finish on back too.
        back(help);
    }
}
