/*
 * RecyclerView adapter for the navigation drawer list. It binds each DrawerItem's title and icon
 * into a DrawerViewHolder and colours each row from two tracked positions: selectedPosition marks
 * the current item, and highlightedPosition marks a row being pressed, as set by
 * DrawerTouchListener. Every bound row gets a DrawerTouchListener and a DrawerClickListener that
 * carry its index, and the click listener forwards to the OnDrawerItemClickListener stored in
 * listener.
 */
package com.nortario.apps.mm;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.entertainment.nortario.apps.mm.R;

import java.util.List;

public class DrawerAdapter extends RecyclerView.Adapter {

	private List items;
	/**
	 * Defaults to 0, so the first row is drawn as selected until setSelectedPosition is called.
	 */
	private int selectedPosition;
	/**
	 * NO_POSITION (-1) means no row is being pressed.
	 */
	private int highlightedPosition = RecyclerView.NO_POSITION;
	OnDrawerItemClickListener listener;

	public DrawerAdapter(List items) {
		this.items = items;
	}

	public void setSelectedPosition(int pos) {
		// Both the old and the new row are rebound, so the old one loses the selected colours and
		// the new one gains them.
		int prev = selectedPosition;
		selectedPosition = pos;
		notifyItemChanged(prev);
		notifyItemChanged(pos);
	}

	final void setHighlightedPosition(final int pos) {

		final int prev = highlightedPosition;
		highlightedPosition = pos;

		// Negative values such as NO_POSITION are skipped because there is no row to refresh.
		if (prev >= 0) {

			notifyItemChanged(prev);
		}

		if (pos >= 0) {

			notifyItemChanged(pos);
		}
	}

	@Override
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int i) {
		return inflateViewHolder(vg, i);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
		bindItem((DrawerViewHolder) vh, i);
	}

	public void bindItem(DrawerViewHolder drawerViewHolder, final int i) {
		drawerViewHolder.nameView.setText(((DrawerItem)items.get(i)).getTitle());
		drawerViewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(((DrawerItem) items.get(i)).getIcon(), null, null, null);

		// 56dp minus the icon width, so all titles line up
		Resources r = drawerViewHolder.itemView.getContext().getResources();
		// Example: at density 2.0 the 56dp column is 112 px (112.5 truncated), so a 48 px icon
		// gets 64 px of padding and every title starts 112 px from the icon's left edge.
		int px = (int) (56 * r.getDisplayMetrics().density + 0.5f) - ((DrawerItem) items.get(i)).getIcon().getIntrinsicWidth();
		drawerViewHolder.nameView.setCompoundDrawablePadding(px);
		// Listeners are created anew on each bind because they capture the index i, and a reused
		// holder may now show a different row.
		drawerViewHolder.itemView.setOnTouchListener(new DrawerTouchListener(this, i));
		drawerViewHolder.itemView.setOnClickListener(new DrawerClickListener(this, i));
		// The default text colour is set first, so a recycled holder does not keep the selected
		// colour.
		drawerViewHolder.nameView.setTextColor(drawerViewHolder.itemView.getContext().getResources().getColor(R.color.myTextPrimaryColorDark));

		// Selection takes precedence over the pressed highlight. Otherwise the background is
		// cleared to 0 (transparent), so a recycled view drops colours from its previous row.
		if (selectedPosition == i) {
			drawerViewHolder.itemView.setBackgroundColor(drawerViewHolder.itemView.getContext()
					.getResources().getColor(R.color.selected_gray));
			drawerViewHolder.nameView.setTextColor(drawerViewHolder.itemView.getContext()
					.getResources().getColor(R.color.myPrimaryColor));

		} else if (highlightedPosition == i) {

			drawerViewHolder.itemView.setBackgroundColor(drawerViewHolder.itemView.getContext().getResources().getColor(R.color.myAccentColor50));

		} else {

			drawerViewHolder.itemView.setBackgroundColor(0);
		}
	}

	public void setOnItemClickListener(OnDrawerItemClickListener listener) {
		this.listener = listener;
	}

	public DrawerViewHolder inflateViewHolder(ViewGroup vg, int i) {
		LayoutInflater inflater = LayoutInflater.from(vg.getContext());
		DrawerViewHolder viewHolder = new DrawerViewHolder(inflater.inflate(R.layout.drawer_row, vg, false));
		return viewHolder;
	}
}
