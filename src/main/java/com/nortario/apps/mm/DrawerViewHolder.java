/*
 * View holder for one drawer row. It keeps the item_name TextView that DrawerAdapter fills with
 * the title and icon.
 */
package com.nortario.apps.mm;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;

public class DrawerViewHolder extends RecyclerView.ViewHolder {

	public TextView nameView;


	public DrawerViewHolder(View itemView) {
		super(itemView);
		nameView = (TextView) itemView.findViewById(R.id.item_name);
	}
}
