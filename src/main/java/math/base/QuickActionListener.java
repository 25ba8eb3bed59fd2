/*
 * Responds to quick-action menu choices by showing a short toast on the fragment's activity that
 * contains the chosen action id.
 */
package math.base;

import android.widget.Toast;

class QuickActionListener implements com.quick_action.ActionItemClickListener {
    final WorksheetFragment fragment;


    QuickActionListener(WorksheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(com.quick_action.QuickAction source, int pos, int actionId) {
        // Only ids 0 and 1 produce a toast, each showing the id as text; any other id does
        // nothing.
        switch (actionId) {
            case 0:
                Toast.makeText(fragment.getActivity(), "" + actionId, Toast.LENGTH_SHORT).show();
                return;
            case 1:
                Toast.makeText(fragment.getActivity(), "" + actionId, Toast.LENGTH_SHORT).show();
                return;
            default:
                return;
        }
    }
}
