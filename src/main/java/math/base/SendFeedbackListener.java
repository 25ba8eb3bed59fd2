/*
 * Logs a send-feedback click, then starts a feedback email whose text names the last math problem,
 * taken from the fragment's current item.
 */
package math.base;

import android.view.View;

import com.entertainment.nortario.apps.mm.R;
import com.nortario.apps.mm.MainActivity;

class SendFeedbackListener implements View.OnClickListener {
    final WorksheetFragment fragment;


    SendFeedbackListener(WorksheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The literal text null is sent when there is no current item.
        String prev = "null";
        MainActivity.logEvent(fragment.getActivity(), fragment.getActivity().getString(R.string.clicks), fragment.getActivity().getString(R.string.workview_request_feedback), "sendFB");
        if (fragment.currentItem != null) {
            prev = fragment.currentItem.getText();
        }
        MainActivity.sendFeedbackEmail(fragment.getActivity(), "Last math problem: " + prev);
    }
}
