/*
 * Handles a tap on the floating action button by logging the click, then showing a new keyboard
 * fragment bound to the current activity with its editor cleared.
 */
package math.base;

import android.view.View;

import com.entertainment.nortario.apps.mm.R;
import com.nortario.apps.mm.KeyboardFragment;
import com.nortario.apps.mm.MainActivity;

class FabClickListener implements View.OnClickListener {
    final WorksheetFragment fragment;


    FabClickListener(WorksheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MainActivity.logEvent(fragment.getActivity(), fragment.getString(R.string.clicks), "FAB", "wv");
        KeyboardFragment keyboard = new KeyboardFragment();
        // The keyboard gets its activity before its editor is cleared and before it is shown.
        keyboard.setActivity(fragment.getActivity());
        keyboard.clearEditor();
        MainActivity.showKeyboard(keyboard, fragment.getActivity(), -1);
    }
}
