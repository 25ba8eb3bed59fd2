/*
 * Contract that TreeAdapter uses to walk children and store each node's expanded state.
 */
package com.e.a.tree;

import java.util.List;

public interface TreeNode {
	List getChildren();
	void setHiddenCount(int count);
	void setExpanded(boolean expanded);
	int getChildCount();
	boolean isExpanded();
	int getLevel();
}
