/*
 * Checks the out-of-date dialog that StartApp.launch brings up. outOfDate narrows the dialogs
 * shown so far to those still showing whose title is the translated "Version_outofdate". buttons
 * collects a dialog's flat buttons in layout order. The tests check that the dialog can't be
 * dismissed, that switching items with onItemClick shows another one, and what its two buttons do.
 */
package com.nortario.apps.mm;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.gc.materialdesign.views.ButtonFlat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import math.base.Messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The expiry check: today the out-of-date dialog shows, can't be cancelled and leads only to the store. */
@RunWith(RobolectricTestRunner.class)
public class OutOfDateTest {

    /** The out-of-date dialogs showing now. */
    static List<Dialog> outOfDate() {
        List<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only showing dialogs count, so one closed earlier in the test is not returned; text
            // joins title and message with ": ", hence the suffix.
            if (d instanceof com.gc.materialdesign.b.a && d.isShowing() && KeyboardTest.text(d).startsWith(Messages.translate("Version_outofdate") + ": ")) {
                found.add(d);
            }
        }
        return found;
    }

    /** The dialog's buttons: cancel, then accept ("Update"). */
    static List<ButtonFlat> buttons(Dialog d) {
        List<ButtonFlat> b = new ArrayList<>();
        StartApp.collect(d.getWindow().getDecorView(), ButtonFlat.class, b);
        return b;
    }

    @Test
    public void showsOnEachKeyboardAndCannotBeCancelled() {
        MainActivity activity = StartApp.launch();
        Dialog dialog = outOfDate().get(0);
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        // Back leaves the dialog showing, since it is not cancelable.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        activity.onItemClick(1);
        StartApp.settle();
        activity.onItemClick(0);
        StartApp.settle();
        // Switching to item 1 and back to item 0 adds a second dialog while the first still shows,
        // so two are found.
        assertEquals(2, outOfDate().size());
    }

    @Test
    public void cancelClosesTheScreenAndUpdateOpensTheStore() {
        MainActivity activity = StartApp.launch();
        buttons(outOfDate().get(0)).get(0).performClick();
        assertTrue(activity.isFinishing());
        // Cancel finishes the screen and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = StartApp.launch();
        ButtonFlat update = buttons(outOfDate().get(0)).get(1);
        assertEquals(Messages.translate("Update"), update.getTextView().getText().toString());
        update.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Update starts an ACTION_VIEW on the store URI for this package and also finishes the
        // screen.
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), store.getData());
        assertTrue(activity.isFinishing());
    }
}
