/*
 * A tree node that owns its child list, links back to its parent and takes its depth from the
 * parent when attached. appendText grows the label and can swap the click listener, while
 * TreeAdapter writes expanded and hiddenCount through setExpanded and setHiddenCount as rows are
 * hidden or restored.
 */
package com.e.a.node;

import android.view.View;
import android.widget.LinearLayout;

import com.e.a.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class ViewTreeNode implements TreeNode {
    private List children;
    private boolean expanded;
    private int level, hiddenCount;
    private ViewTreeNode parent, lastChild;
    public LinearLayout container;
    public String text;

    public View.OnClickListener clickListener;

    public ViewTreeNode(String text){
        this.text = text;
        children = new ArrayList();
        // A node counts as a root at level 0 until addChild gives it a parent.
        setLevel(0);
    }

    public ViewTreeNode(String text, LinearLayout container){
        this(text);
        this.container = container;
    }

    private void setLevel(int level) {
        this.level = level;
    }

    private void setLastChild(ViewTreeNode lastChild) {
        this.lastChild = lastChild;
    }

    private void setParent(ViewTreeNode parent) {
        this.parent = parent;
    }

    public List getChildren() {
        return children;
    }

    public void setHiddenCount(int count) {
        this.hiddenCount = count;
    }

    public void addChild(ViewTreeNode n){
        n.setParent(this);
        setLastChild(n);
        children.add(n);
        // Depth is set once, from this node's current level. Attach n before giving it children,
        // because children added to n earlier keep n's old level plus one.
        n.setLevel(getLevel() + 1);
    }

    public void appendText(String str, View.OnClickListener l){
        text += str;
        // A null listener leaves the current one in place.
        if (l != null) clickListener = l;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getChildCount() {
        return children.size();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public int getLevel() {
        return level;
    }

    public int getHiddenCount() {
        return hiddenCount;
    }

    public ViewTreeNode getParent() {
        return parent;
    }

}
