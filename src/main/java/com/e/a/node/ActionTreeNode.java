/*
 * A leaf row for TreeAdapter that only carries five click listeners and one rating-bar listener
 * for whatever view binds it. It reports no children, level 0 and never expanded, so
 * TreeAdapter.expand returns at once for it, and toggle always takes that path.
 */
package com.e.a.node;

import android.view.View;
import android.widget.RatingBar;

import com.e.a.tree.TreeNode;

import java.util.List;

public class ActionTreeNode implements TreeNode {
    public View.OnClickListener onFirstClick, onSecondClick, onThirdClick, onFourthClick, onFifthClick;
    public RatingBar.OnRatingBarChangeListener onRatingChange;

    public ActionTreeNode(View.OnClickListener onFirstClick, View.OnClickListener onSecondClick, View.OnClickListener onThirdClick, View.OnClickListener onFifthClick, View.OnClickListener onFourthClick, RatingBar.OnRatingBarChangeListener onRatingChange){
        this.onFirstClick = onFirstClick;
        this.onSecondClick = onSecondClick;
        this.onThirdClick = onThirdClick;
        this.onFourthClick = onFourthClick;
        this.onFifthClick = onFifthClick;
        this.onRatingChange = onRatingChange;
    }

    /**
     * Null rather than an empty list; TreeAdapter.expand checks for both before it walks any
     * children.
     */
    public List getChildren() {
        return null;
    }

    public void setHiddenCount(int count) {

    }

    public void setExpanded(boolean expanded) {

    }

    public int getChildCount() {
        return 0;
    }

    public boolean isExpanded() {
        return false;
    }

    public int getLevel() {
        return 0;
    }

}
