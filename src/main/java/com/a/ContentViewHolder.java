/*
 * Holds the single text view of a plain-text row; it is looked up once so that each bind only has
 * to set the text.
 */
package com.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;

public class ContentViewHolder extends RecyclerView.ViewHolder {

	public TextView contentText;

	public ContentViewHolder(View b) {
		super(b);
		contentText = (TextView) b.findViewById(R.id.content_textview);
	}

}
