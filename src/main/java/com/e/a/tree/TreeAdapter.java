/*
 * Abstract RecyclerView adapter over a flat list of TreeNode rows; subclasses create and bind the
 * views. expand(position) moves a node's descendants into hiddenChildren under that node and marks
 * it expanded, and collapse(position) puts them back after it, so isExpanded here means the rows
 * are hidden. If the list is unchanged in between, the positions returned by collapseAll can be
 * passed to expandAll to hide the same rows again.
 */
package com.e.a.tree;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class TreeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	protected List<TreeNode> nodes = new ArrayList<TreeNode>();
	/**
	 * Only addNode, insertRange and clear check this flag; the notifications called directly in
	 * expand and collapse always fire.
	 */
	private boolean notifyEnabled = true;
	private HashMap hiddenChildren = new HashMap();
	
	@Override
	public int getItemCount() {
		return nodes.size();
	}
	
	public void addAll(Collection list){
		this.insertRange(nodes.size(), list);
	}
	
	public TreeNode getNode(int position){
		return (TreeNode)nodes.get(position);
	}
	
	public void addNode (TreeNode node){
		if (node != null){
			nodes.add(node);
			if (notifyEnabled) this.notifyItemChanged(nodes.size()-1);
		}
	}
	
	public void insertRange(int index, Collection nodes){
		if (nodes != null && nodes.size() > 0){
			this.nodes.addAll(index, nodes);
			if (notifyEnabled) notifyItemRangeInserted(index, nodes.size());
		}
	}
	
	// Removes the node's visible descendants from the list and keeps them until collapse(position) restores them.
	public void expand(int position){
		TreeNode node = getNode(position);
		if (node.getChildren() == null || node.getChildren().isEmpty()) return;
		List hidden = new ArrayList();
		List p = new ArrayList();
		// Children are pushed in reverse so the stack pops them first to last, giving a
		// depth-first pre-order walk. A child that is already expanded keeps its rows in its own
		// hiddenChildren entry, so its subtree is skipped.
		for(int i = node.getChildren().size() - 1; i >= 0; i--){
			p.add(node.getChildren().get(i));
		}
		int inserted = 0;
		while(!p.isEmpty()){
			TreeNode c = (TreeNode)p.remove(p.size() - 1);
			hidden.add(c);
			inserted++;
			if (c.getChildren() != null && !c.getChildren().isEmpty() && !c.isExpanded()){
				for(int i = c.getChildren().size() - 1; i >= 0; i--) p.add(c.getChildren().get(i));
			}
			// Removal matches by equality and scans the whole list. Example: at position 2,
			// children A (with A1 and A2) and B give hidden = [A, A1, A2, B], and rows 3 to 6 are
			// removed.
			nodes.remove(c);
		}
		hiddenChildren.put(node, hidden);
		node.setExpanded(true);
		// This is the direct child count, 2 in that example, not the number of rows removed.
		node.setHiddenCount(node.getChildren().size());
		
		notifyItemChanged(position);
		notifyItemRangeRemoved(position + 1, inserted);
	}
	
	// Puts the descendants removed by expand(position) back after the node.
	public void collapse(int position){
		TreeNode node = getNode(position);
		if (node.isExpanded()){
			List hidden = (List)hiddenChildren.remove(node);
			node.setExpanded(false);
			node.setHiddenCount(0);
			notifyItemChanged(position);
			insertRange(position + 1, hidden);
		}
	}
	
	public void toggle(int position){
		TreeNode node = getNode(position);
		if (node.isExpanded()){
			collapse(position);
		} else {
			expand(position);
		}
	}
	
	public void expandAll (List positions){
		if (positions != null){
			boolean oldNotifyEnabled = notifyEnabled;
			notifyEnabled = false;
			// Runs from the last position down, so each removal leaves the earlier positions in
			// place.
			for(int i = positions.size() - 1; i >= 0; i--){
				expand((int)positions.get(i));
			}
			notifyEnabled = oldNotifyEnabled;
		}
	}
	
	public ArrayList collapseAll (){
		boolean oldNotifyEnabled = notifyEnabled;
		notifyEnabled = false;
		ArrayList list = new ArrayList();
		for(int i = 0; i < nodes.size(); i++){
			if (((TreeNode)nodes.get(i)).isExpanded()) {
				// Restored rows land after i, so the loop then visits them and collapses any
				// nested expanded ones too. Each recorded index is a position in the list as it
				// stands at that moment.
				collapse(i);
				list.add(i);
			}
		}
		notifyEnabled = oldNotifyEnabled;
		return list;
	}
	
	public void clear(){
		if (nodes.size() > 0){
			int i = nodes.size();
			nodes.clear();
			hiddenChildren.clear();
			if (notifyEnabled) notifyItemRangeRemoved(0, i);
		}
	}
}
