/*
 * Logs a rate answer to the feedback request, then calls the main activity's openStore with the
 * fragment's activity.
 */
package math.base;

import android.view.View;

import com.entertainment.nortario.apps.mm.R;
import com.nortario.apps.mm.MainActivity;

class RateClickListener implements View.OnClickListener {
    final WorksheetFragment fragment;

    RateClickListener(WorksheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MainActivity.logEvent(fragment.getActivity(), fragment.getActivity().getString(R.string.clicks), fragment.getActivity().getString(R.string.workview_request_feedback), "rate");
        // The click is logged before openStore is called, so it is recorded even if the activity
        // is then left.
        MainActivity.openStore(fragment.getActivity());
    }
}
