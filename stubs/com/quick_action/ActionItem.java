// A small stand-in for the QuickAction library's ActionItem, written from this app's calls
// (WorksheetFragment); the same class as the obfuscated name a.
package com.quick_action;

public class ActionItem extends a {

    public ActionItem(int actionId, String title) {
        super(actionId, title);
    }
}
