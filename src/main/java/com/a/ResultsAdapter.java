/*
 * Shows a flattened tree of nodes in a RecyclerView using four row kinds, chosen by node class:
 * worksheet steps, plain text, a feedback card and graph comments. onCreateViewHolder inflates one
 * layout per kind and attaches the shared row click listener. onBindViewHolder fills the holder
 * from the node, wiring per-node listeners, indentation and color bands by level. The context,
 * default rating and edit listener are static, so holders and listeners elsewhere in the package
 * read them directly. Two pruning methods expand or collapse nodes through the inherited tree
 * operations.
 */
package com.a;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.e.a.node.ActionTreeNode;
import com.e.a.node.TextTreeNode;
import com.e.a.node.ViewTreeNode;
import com.e.a.tree.AdapterUtils;
import com.e.a.tree.TreeAdapter;
import com.entertainment.nortario.apps.mm.R;
import com.nortario.apps.mm.MainActivity;
import com.nortario.apps.mm.TextItem;

import java.util.List;

import app.solve.StepSequence;

public class ResultsAdapter extends TreeAdapter {

	/**
	 * Read by the holders and listeners of this package. Each construction overwrites it, so it
	 * always holds the newest adapter's context.
	 */
	static Context context;
	/**
	 * One instance serves every edit button, because it reads the step text from the clicked
	 * button's tag.
	 */
	static final View.OnClickListener editListener = new EditDescriptionListener();
	private final View.OnClickListener clickListener;

	public ResultsAdapter(final Context context,
			final View.OnClickListener clickListener) {
		this.context = context;
		this.clickListener = clickListener;
	}

	@Override
	public int getItemViewType(final int position) {
		// The classes are tested in order and the first match wins. Any node of none of the three
		// classes gets 0, the worksheet row, and is cast to ViewTreeNode when bound.
		return ((getNode(position) instanceof TextTreeNode) ? 1 : ((getNode(position) instanceof ActionTreeNode) ? 2
				: ((getNode(position) instanceof TextItem) ? 3 : 0)));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			final ViewGroup parent, final int viewType) {
		View itemView;
		RecyclerView.ViewHolder vh;
		// Each of the four types from getItemViewType maps to one layout and holder class, so the
		// default branch is not reached for them.
		switch (viewType) {
		case 0: {
			itemView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.recyclerview_item, parent, false);
			vh = new WorksheetViewHolder(itemView);
		}
			break;
		case 1: {
			itemView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.recyclerview_content, parent, false);
			vh = new ContentViewHolder(itemView);
		}
			break;
		case 2: {
			itemView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.request_feedback, parent, false);
			vh = new FeedbackViewHolder(itemView);
		}
			break;
		case 3: {
			itemView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.graph_analysis_item, parent, false);
			vh = new GraphViewHolder(itemView);
		}
			break;
		default:
			throw new IllegalStateException("unknown viewType");
		}
		// The whole row gets one shared listener; the inner buttons receive their own listeners at
		// bind time.
		itemView.setOnClickListener(clickListener);
		return vh;
	}

	/**
	 * FeedbackViewHolder reads this only in its constructor, so setDefaultRating affects only
	 * feedback rows created afterwards.
	 */
	static float defaultRating = 0;

	public void setDefaultRating(float rating) {
		defaultRating = rating;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
			int position) {
		switch (getItemViewType(position)) {
		case 0: {
			WorksheetViewHolder viewHolder = (WorksheetViewHolder) holder;
			ViewTreeNode node = (ViewTreeNode) getNode(position);
			viewHolder.titleText.setText(node.text);
			// A recycled holder may still show another node's views, so it is cleared first.
			if (viewHolder.contentContainer != null)
				viewHolder.contentContainer.removeAllViews();
			if (viewHolder.contentContainer != null && node.container != null
					&& node.container.getChildCount() > 0) {
				viewHolder.contentContainer.removeAllViews();
				// A view can have only one parent, and adding one that has a parent throws.
				// Clearing its previous parent detaches the node's container from whichever row
				// showed it before.
				if (node.container.getParent() != null) {
					((ViewGroup) node.container.getParent()).removeAllViews();
				}
				if (node.container != null && node.container.getParent() != null) {
					((ViewGroup) node.container.getParent()).removeAllViews();
				}
				// The container should be free by now; if it is still attached, it is reported
				// instead of added.
				if (node.container.getParent() == null)
					viewHolder.contentContainer.addView(node.container);
				else {
					MainActivity.report(context, "Log",
							"Adapter - Child already has a parent",
							StepSequence.currentExpression + " | "
									+ node.container.toString());
				}
			}

			viewHolder.actionButton.setOnClickListener(node.clickListener);
			// Steps without a click action hide both the action button and the edit button.
			if (node.clickListener == null) {
				viewHolder.actionButton.setVisibility(View.GONE);
				viewHolder.editButton.setVisibility(View.GONE);
			} else {
				viewHolder.actionButton.setVisibility(View.VISIBLE);
				// The edit button appears only after setEditable(true) and only on steps that have
				// an action. Its tag carries the step text for EditDescriptionListener.
				if (this.editable) {
					viewHolder.editButton.setVisibility(View.VISIBLE);
					viewHolder.editButton.setTag(node.text);
					viewHolder.editButton.setOnClickListener(editListener);
				} else
					viewHolder.editButton.setVisibility(View.GONE);
			}

			viewHolder.titleText.setTextColor(Color.GRAY);
			// Level 0 gets no band and no indent. Level n of 1 or more is indented by 5 dp times
			// (n - 1), so level 1 sits flush with a band and level 3 is shifted by 10 dp.
			if (node.getLevel() == 0) {
				viewHolder.colorBand.setVisibility(View.GONE);
				viewHolder.setIndent(0);
			} else {
				viewHolder.colorBand.setVisibility(View.VISIBLE);
				viewHolder.setBandColor(node.getLevel());
				viewHolder.setIndent(AdapterUtils.dpToPx(context, 5)
						* (node.getLevel() - 1));
			}

			// Both branches set the visibility, so a recycled row never keeps a stale count.
			if (node.isExpanded()) {
				viewHolder.hiddenCountText.setVisibility(View.VISIBLE);
				viewHolder.hiddenCountText
						.setText(Integer.toString(node.getHiddenCount()));
			} else {
				viewHolder.hiddenCountText.setVisibility(View.GONE);
			}
		}
			break;
		case 1: {
			ContentViewHolder viewHolder = (ContentViewHolder) holder;
			TextTreeNode node = (TextTreeNode) getNode(position);
			viewHolder.contentText.setText(node.text);
		}
			break;
		case 2: {
			FeedbackViewHolder viewHolder = (FeedbackViewHolder) holder;
			ActionTreeNode node = (ActionTreeNode) getNode(position);

			// Feedback rows keep their own views, and only the node's listeners are swapped in.
			// The rating, no and yes listeners are stored on the holder, where
			// RatingChangeListener and FeedbackButtonListener call them.
			viewHolder.rateButton.setOnClickListener(node.onFirstClick);
			viewHolder.shareButton.setOnClickListener(node.onSecondClick);
			viewHolder.sendFeedbackButton
					.setOnClickListener(node.onThirdClick);
			viewHolder.ratingListener = node.onRatingChange;
			viewHolder.noListener = node.onFourthClick;
			viewHolder.yesListener = node.onFifthClick;
		}
			break;
		case 3: {
			GraphViewHolder viewHolder = (GraphViewHolder) holder;
			TextItem item = (TextItem) getNode(position);
			viewHolder.commentText.setText(item.text);
			// Uses the same level-based band and indent rule as worksheet rows.
			if (item.getLevel() == 0) {
				viewHolder.colorBand.setVisibility(View.GONE);
				viewHolder.setIndent(0);
			} else {
				viewHolder.colorBand.setVisibility(View.VISIBLE);
				viewHolder.setBandColor(item.getLevel());
				viewHolder.setIndent(AdapterUtils.dpToPx(context, 5)
						* (item.getLevel() - 1));
			}
			if (item.isExpanded()) {
				viewHolder.hiddenCountText.setVisibility(View.VISIBLE);
				viewHolder.hiddenCountText.setText(Integer.toString(item.getHiddenCount()));
			} else {
				viewHolder.hiddenCountText.setVisibility(View.GONE);
			}

		}
			break;
		default:
			throw new IllegalStateException("unknown viewType");
		}

	}

	/**
	 * Checked only at bind time, so a change shows on rows only when they are bound again.
	 */
	boolean editable = false;

	public void setEditable(boolean b) {
		editable = b;
	}

	/**
	 * Walks the nodes from the last one down to index 1, so index 0 is never visited. Nodes after
	 * the last level-0 node are expanded only when their checked children are all empty. Once that
	 * level-0 node is reached, every earlier node that has children is expanded.
	 */
	public void removeEmptyEntries() {
		boolean foundLevel0 = false;
		for (int i = nodes.size() - 1; i > 0; i--) {
			// Since foundLevel0 is false here, the test reduces to: the walk has not yet reached
			// the last level-0 node, and this node is not level 0.
			if (!foundLevel0
					&& (nodes.get(i).getLevel() != 0 || (nodes.get(i)
							.getLevel() == 0 && foundLevel0))) {

				List<ViewTreeNode> stepNodes = nodes.get(i).getChildren();
				boolean hasNullChild = true;

				// traverse child nodes backwards
				forj: for (int j = stepNodes.size() - 1; j > 0; j--) {
					if (stepNodes.get(j).getChildCount() > 0
							|| stepNodes.get(j).isExpanded())
						hasNullChild = false;
					else {
						if (stepNodes.get(j).container != null)
							// parent that have views are ok to show
							hasNullChild = false;
						else
							continue forj;
					}
					break forj;
				}

				// expand when none of the checked children has content
				if (hasNullChild)
					expand(i);
			} else if (!foundLevel0 && nodes.get(i).getLevel() == 0)
				foundLevel0 = true;
			else {
				// Past the last level-0 node, any node with children is expanded whatever its
				// children hold.
				if (nodes.get(i).getChildCount() != 0)
					expand(i);
			}
		}
		// Redraws the whole list once, after all expansions are done.
		notifyDataSetChanged();
	}

	public void collapseEmptyGroups() {
		// First collapses every node from index 0 up. Then, from the end down to index 1, it
		// expands each node with children, so index 0 is left collapsed.
		for (int i = 0; i < nodes.size(); i++)
			collapse(i);

		for (int i = nodes.size() - 1; i > 0; i--)
			if (nodes.get(i).getChildCount() != 0)
				expand(i);

	}

}
