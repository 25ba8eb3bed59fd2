// A small stand-in for the QuickAction popup under the name this app's WorksheetFragment uses;
// the same popup as QuickAction and the obfuscated name i.
package com.quick_action;

import android.content.Context;

public class BetterPopupWindow extends QuickAction {

    public BetterPopupWindow(Context context, int orientation) {
        super(context, orientation);
    }
}
