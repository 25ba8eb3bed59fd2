/*
 * A leaf row that holds only a text string; like ActionTreeNode it has no children and sits at
 * level 0, and it drops any expand state written to it.
 */
package com.e.a.node;

import com.e.a.tree.TreeNode;

import java.util.List;

public class TextTreeNode implements TreeNode {
    public String text;
    public TextTreeNode(String text){
        this.text = text;
    }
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
