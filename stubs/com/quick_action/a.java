// A small stand-in for the QuickAction library's ActionItem (obfuscated name a), written from this
// app's calls (KeyboardFragment). ActionItem is the same class under its real name.
package com.quick_action;

import android.graphics.drawable.Drawable;

/**
 * One entry of a quick action popup: an id reported to the listener, and a title or an icon.
 */
public class a {

    final int actionId;

    final String title;

    final Drawable icon;

    public a(int actionId, String title) {
        this(actionId, title, null);
    }

    public a(int actionId, Drawable icon) {
        this(actionId, null, icon);
    }

    private a(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }
}
