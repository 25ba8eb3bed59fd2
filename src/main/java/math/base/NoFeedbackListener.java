/*
 * Records a no answer to the worksheet's feedback request as a click event on the fragment's
 * activity.
 */
package math.base;

import android.view.View;

import com.entertainment.nortario.apps.mm.R;
import com.nortario.apps.mm.MainActivity;

class NoFeedbackListener implements View.OnClickListener {
    final WorksheetFragment fragment;


    NoFeedbackListener(WorksheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The event is logged under the feedback-request label with the value no, and nothing else
        // happens.
        MainActivity.logEvent(fragment.getActivity(), fragment.getActivity().getString(R.string.clicks), fragment.getActivity().getString(R.string.workview_request_feedback), "no");

    }
}
