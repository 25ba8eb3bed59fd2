// A small stand-in for the QuickAction library's item click listener under its real name, written
// from this app's calls (QuickActionListener); QuickAction adapts it to k.
package com.quick_action;

public interface ActionItemClickListener {

    /** pos is the item's index in the popup, actionId the id it was made with. */
    void onItemClick(QuickAction source, int pos, int actionId);
}
