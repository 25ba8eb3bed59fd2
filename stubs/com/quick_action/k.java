// A small stand-in for the QuickAction library's OnActionItemClickListener (obfuscated name k),
// written from this app's calls (InsertComponentAction, InsertTextAction).
package com.quick_action;

public interface k {

    /** onItemClick: pos is the item's index in the popup, actionId the id it was made with. */
    void a(i source, int pos, int actionId);
}
