package math.base;

import android.util.Log;
import android.view.View;

class RowActionClickListener implements View.OnClickListener {
    final WorksheetFragment fragment;

    RowActionClickListener(WorksheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        try {
            // The row is taken from the clicked view's position; tapping it hides or shows its
            // sub-steps (the adapter tells the list which rows went or came back).
            int pos = fragment.recyclerView.getChildPosition(view);
            fragment.adapter.toggle(pos);
            fragment.adapter.notifyItemChanged(pos);
        } catch (Exception ex) {
            Log.e("Monkey", "WT");
        }
    }
}
