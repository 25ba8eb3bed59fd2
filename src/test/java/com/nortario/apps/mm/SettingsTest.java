/*
 * Drives the Settings screen through the app's own menu and checks that each choice changes the
 * running app. pick opens Settings from MainActivity's toolbar menu, clicks a row and then an
 * entry in that row's dialog, and settles the looper after each step. The tests then read static
 * state, such as Messages' language and TaskRunner.currentPriority, or the views themselves. The
 * language and font modes are static and outlive a test, so reset restores them after every test.
 */
package com.nortario.apps.mm;

import android.app.AlertDialog;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.schedule.Priority;
import app.schedule.TaskRunner;
import math.base.Language;
import math.base.Messages;
import mm.component.ExpressionView;
import mm.component.FontSize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each setting, picked in the Settings list as a user picks it, takes effect. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Messages' language and ExpressionView's font modes are static fields, so a test that changed
     * them would otherwise hand German text or a large font to the next test.
     */
    @After
    public void reset() {
        Messages.setLanguage(Language.EN);
        ExpressionView.altFontMode = ExpressionView.fontSizeMode = FontSize.NORMAL;
    }

    /** From the main menu: Settings, the setting's row, then the entry in its dialog. */
    static void pick(MainActivity main, int row, int entry) {
        ((Toolbar) main.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(R.id.menu_settings, 0);
        // Robolectric records the Settings intent that the menu fired instead of opening it, so
        // the activity is built here from that recorded intent.
        Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity()).setup().get();
        StartApp.settle();
        ListView list = settings.getListView();
        // Position and id are both the row index, and getChildAt(row) assumes the row is laid out.
        list.performItemClick(list.getChildAt(row), row, row);
        // The latest dialog is the one the clicked preference just opened, and clickOnItem picks
        // the entry by its index.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(entry);
        dialog.dismiss(); // a tap on an entry closes the dialog on a device; Robolectric leaves it open
        StartApp.settle();
    }

    @Test
    public void deutschLargeSlowAndLeibniz() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        KeyboardTest.press(a, R.id.inputeditor_clear, R.id.button_nr2);
        float normal = textSize(a);
        // MainActivity is paused and stopped while Settings is in front, as on a device, and is
        // restarted afterwards so that it picks up the new settings.
        main.pause().stop();
        // The assertions below check the four picks together: German labels, a larger editor font
        // that also empties the editor, Priority.LONG and Leibniz notation.
        pick(a, 2, 1);
        pick(a, 1, 1);
        pick(a, 3, 0);
        pick(a, 0, 0);
        main.restart().start().resume();
        StartApp.settle(); // the language change recreates the screen
        // The activity may have been recreated, so the reference is fetched again.
        a = main.get();
        assertEquals("Start", ((Toolbar) a.findViewById(R.id.toolbar_actionbar)).getTitle().toString());
        assertEquals("LÖSEN", ((Button) a.findViewById(R.id.button_solve)).getText().toString());
        assertEquals("", KeyboardTest.editor(a)); // a new font size clears the editor
        assertTrue(textSize(a) > normal);
        assertEquals(Priority.LONG, TaskRunner.currentPriority);
        // Leibniz: the d/dx key shows the d/dx fraction, not the prime
        KeyboardTest.press(a, R.id.keyboard_differential, R.id.button_var_x);
        List<mm.component.ExpressionTextView> labels = new ArrayList<>();
        StartApp.collect(a.findViewById(R.id.editor), mm.component.ExpressionTextView.class, labels);
        String shown = "";
        for (TextView t : labels) {
            // Hidden labels are skipped, so only what the user sees is joined.
            shown += t.isShown() ? t.getText() : "";
        }
        assertEquals("dd()", shown);
    }

    private static float textSize(MainActivity a) {
        List<math.base.StatementPane> panes = new ArrayList<>();
        StartApp.collect(a.findViewById(R.id.editor), math.base.StatementPane.class, panes);
        // The last StatementPane in tree order stands for the editor's font size, and the editor
        // must hold at least one.
        return panes.get(panes.size() - 1).getTextSize();
    }

    /** Each of the 13 entries picks its language, in Settings and again at the next start. */
    @Test
    public void everyLanguageEntryPicksItsLanguage() {
        // codes[i] is the label Messages reports after the entry whose value is i.
        String[] codes = { "EN", "DE", "ES", "IT", "FR", "TR", "SQ", "HR", "AR", "PT", "AZ", "RU", "FA" };
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ListPreference lang = (ListPreference) settings.findPreference(settings.getString(R.string.settings_lang_key));
        for (int i = 0; i < codes.length; i++) {
            // English is set before each switch, so a language left over from the previous round
            // cannot make the check pass.
            Messages.setLanguage(Language.EN);
            // The listener is called with the entry's string value, as the preference does when a
            // user changes it.
            lang.getOnPreferenceChangeListener().onPreferenceChange(lang, "" + i);
            assertEquals("settings " + i, codes[i], Messages.getTranslationLabel());
            assertTrue(lang.getSummary().toString().startsWith(lang.getEntries()[i].toString()));
            Messages.setLanguage(Language.EN);
            // commit writes synchronously, so the MainActivity built next reads this value at
            // start-up.
            PreferenceManager.getDefaultSharedPreferences(settings).edit()
                    .putString(settings.getString(R.string.settings_lang_key), "" + i).commit();
            Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals("start " + i, codes[i], Messages.getTranslationLabel());
        }
    }
}
