/*
 * Logs a share click under the feedback request, then hands the fragment's activity to the
 * worksheet's static shareText.
 */
package math.base;

import android.view.View;

import com.entertainment.nortario.apps.mm.R;
import com.nortario.apps.mm.MainActivity;

class ShareClickListener implements View.OnClickListener {
    final WorksheetFragment fragment;

    ShareClickListener(WorksheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MainActivity.logEvent(fragment.getActivity(), fragment.getActivity().getString(R.string.clicks), fragment.getActivity().getString(R.string.workview_request_feedback), "share");
        WorksheetFragment.shareText(fragment.getActivity());
    }
}
