/*
 * Holder of one drawer row's title and icon with no setters, read by DrawerAdapter when it binds
 * rows.
 */
package com.nortario.apps.mm;

import android.graphics.drawable.Drawable;

public class DrawerItem {

    private String title;
    private Drawable icon;

    public DrawerItem(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

}
