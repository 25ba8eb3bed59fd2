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
            // The row is taken from the clicked view's position and removed from the adapter
            // before the list is told.
            int pos = fragment.recyclerView.getChildPosition(view);
            fragment.adapter.removeItem(pos);
            fragment.recyclerView.notifyItemRemoved(pos);
        } catch (Exception ex) {
            Log.e("Monkey", "WT");
        }
    }
}
