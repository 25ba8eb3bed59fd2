/*
 * Saves a bitmap to the gallery on a background thread while a progress dialog is shown, then
 * reports the outcome in a long toast. onPreExecute shows the dialog and doInBackground calls
 * saveInBackground. onPostExecute passes the resulting Boolean to onSaveResult, which dismisses
 * the dialog and picks the message.
 */
package math.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

public class SaveFileTask extends AsyncTask {
    Bitmap bitmap;
    private final Activity activity;
    /**
     * Set only by the background step when the bitmap is null, and read afterwards by
     * onSaveResult.
     */
    private boolean bitmapMissing = false;
    private ProgressDialog progressDialog;

    public SaveFileTask(Bitmap bitmap, Activity activity){
        this.progressDialog = new ProgressDialog(activity);
        this.bitmap = bitmap;
        this.activity = activity;
    }

    protected Boolean saveInBackground(String... params) {
        Boolean saved;
        if (this.bitmap == null) {
            this.bitmapMissing = true;
            saved = Boolean.valueOf(false);
        } else {
            saved = WorksheetFragment.saveBitmapToGallery(this.bitmap, this.activity);
        }
        return saved;
    }

    protected void onSaveResult(Boolean result) {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // There are three outcomes: false with a null bitmap selects the already-saved message,
        // true selects the success message, and false from the gallery save selects the failure
        // message.
        if (!result.booleanValue() && this.bitmapMissing) {
            Toast.makeText(this.activity, Messages.get("File_is_already_saved"), Toast.LENGTH_LONG).show();
        } else if (result.booleanValue()) {
            Toast.makeText(this.activity, Messages.get("File_saved_successfully"), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this.activity, Messages.get("Failed_to_save_the_file"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The callers pass no parameters (execute() hands over an Object[], not a String[]).
        return saveInBackground();
    }

    @Override
    protected void onPostExecute(Object result) {
        onSaveResult((Boolean)result);
    }

    @Override
    protected void onPreExecute() {
        // The dialog's message is the localised saving text followed by three dots.
        this.progressDialog.setMessage(Messages.get("Saving") + "...");
        this.progressDialog.show();
    }
}
