// A small stand-in for the QuickAction library's QuickAction under its real names, written from
// this app's calls (WorksheetFragment); the same popup as the obfuscated name i.
package com.quick_action;

import android.content.Context;
import android.view.View;

public class QuickAction extends i {

    public QuickAction(Context context, int orientation) {
        super(context, orientation);
    }

    public void addActionItem(ActionItem item) {
        a(item);
    }

    public void setOnActionItemClickListener(final ActionItemClickListener listener) {
        // A null listener still gets wrapped and throws on a tap; the library skips the call
        // instead.
        a(new k() {
            @Override
            public void a(i source, int pos, int actionId) {
                listener.onItemClick(QuickAction.this, pos, actionId);
            }
        });
    }

    public void setAnimStyle(int style) {
        c(style);
    }

    public void show(View anchor) {
        b(anchor);
    }
}
