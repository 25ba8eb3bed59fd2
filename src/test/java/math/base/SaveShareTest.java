/*
 * Drives the worksheet's save and share menu items on a solved definite integral with its steps
 * shown. It checks the toasts, the file written under the public pictures folder, the MediaStore
 * row and the share intent. Each test builds its worksheet with the SolveFlowTest and
 * WorksheetTest helpers, and afterwards closes the launched activity through SolveFlowTest's
 * teardown.
 */
package math.base;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.entertainment.nortario.apps.mm.R;
import com.nortario.apps.mm.MainActivity;
import com.nortario.apps.mm.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The worksheet saved to the gallery as an image, and shared as one. */
@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

    @After
    public void close() {
        // Reuses SolveFlowTest's teardown, which closes the activity kept in its static field by
        // the most recent start.
        new SolveFlowTest().close();
    }

    private static MainActivity worksheet() {
        MainActivity a = SolveFlowTest.solveIntegral();
        WorksheetTest.showSteps(a);
        return a;
    }

    @Test
    public void saveWritesTheImageAndTellsEachOutcome() throws Exception {
        MainActivity a = worksheet();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                a.getString(R.string.app_name));
        // A file where the app's picture folder goes: the folder cannot be made.
        folder.getParentFile().mkdirs();
        // A plain file in the folder's place makes creating the folder fail, so the save must
        // report failure and insert no media row.
        folder.createNewFile();
        shadowOf(a).clickMenuItem(R.id.menu_ic_save);
        StartApp.settle();
        assertEquals("Failed to save the file", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(a.getContentResolver()).getInsertStatements().isEmpty());

        // Removing the blocking file lets the second save create the folder.
        folder.delete();
        shadowOf(a).clickMenuItem(R.id.menu_ic_save);
        StartApp.settle();
        assertEquals("File saved successfully", ShadowToast.getTextOfLatestToast());
        String[] files = folder.list();
        // Exactly one file is expected, named MM_ followed by one or two digits, eight digits, an
        // underscore, four digits and .jpg.
        assertTrue(files[0], files.length == 1 && files[0].matches("MM_\\d{1,2}\\d{8}_\\d{4}\\.jpg"));
        ContentValues row = shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/jpeg", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
        // The media row's DATA column must point at the written file.
        assertEquals(new File(folder, files[0]).getPath(), row.getAsString(MediaStore.MediaColumns.DATA));

        // No image at all (the capture failed) is told apart.
        new SaveFileTask(null, a).execute();
        StartApp.settle();
        assertEquals("The file is already saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheWorksheetAsAJpeg() {
        MainActivity a = worksheet();
        shadowOf(a).clickMenuItem(R.id.menu_share);
        // The menu starts a chooser, and the actual send intent travels inside it as EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertEquals("Generated from " + a.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI must name a non-empty file on disk.
        assertTrue(new File(image.getPath()).length() > 0);
    }
}
