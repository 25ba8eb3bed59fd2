package math.base;

import android.util.Log;
import android.view.View;

public class RowActionClickListener implements View.OnClickListener {
    final WorksheetFragment fragment;

    public RowActionClickListener(WorksheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        try {
            // The row is the one holding the clicked view (the row or its action button); tapping
            // it hides or shows its sub-steps (the adapter tells the list which rows went or came back).
            int pos = fragment.recyclerView.getChildPosition(fragment.recyclerView.findContainingItemView(view));
            fragment.adapter.toggle(pos);
            fragment.adapter.notifyItemChanged(pos);
        } catch (Exception ex) {
            Log.e("Monkey", "WT");
        }
    }
}
