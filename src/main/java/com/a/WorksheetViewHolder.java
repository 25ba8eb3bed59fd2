/*
 * Looks up a worksheet row's views once and sets their level colour and indentation. Each part is
 * stored in two public fields that hold the same view. setLevel and setIndentation only forward to
 * setBandColor and setIndent, so callers can use either set of names.
 */
package com.a;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;

/**
 * Holder of one worksheet row (R.layout.recyclerview_item). ResultsAdapter and WorksheetFragment
 * name the same parts differently: titleText is textView, colorBand is levelIndicator,
 * hiddenCountText is countView, setIndent is setIndentation and setBandColor is setLevel.
 */
public class WorksheetViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Indexed by level: level 7 picks index 7 % 6 = 1, blue. Adding a colour changes the modulus
	 * for every level.
	 */
	private static final String[] colors = new String[] { "#000000", // black
			"#3366FF", // blue
			"#E65CE6", // magenta
			"#E68A5C", // orange
			"#00E68A", // green
			"#CCCC33", // yellow
	};

	/**
	 * The row view itself; setIndent pads it.
	 */
	private View root;
	public TextView titleText, textView;
	public ViewGroup contentContainer;
	public View actionButton;
	public View editButton;
	public View colorBand, levelIndicator;
	public TextView hiddenCountText, countView;

	public WorksheetViewHolder(View b) {
		super(b);
		root = b;
		titleText = textView = (TextView) b.findViewById(R.id.worksheet_item_title);
		contentContainer = (ViewGroup) b.findViewById(R.id.worksheet_item_content);
		actionButton = b.findViewById(R.id.worksheet_item_action);
		editButton = b.findViewById(R.id.worksheet_item_edit);
		colorBand = levelIndicator = b.findViewById(R.id.worksheet_item_band);
		hiddenCountText = countView = (TextView) b
				.findViewById(R.id.worksheet_item_hidden_count);
	}

	/**
	 * d must not be negative: Java's % keeps the sign of d, so the index would fall below 0.
	 */
	public void setBandColor(int d) {
		// The level picks a colour modulo 6, as in GraphViewHolder. Level 0 never calls this.
		int color = Color.parseColor(colors[d % colors.length]);
		colorBand.setBackgroundColor(color);
	}

	public void setLevel(int d) {
		setBandColor(d);
	}

	public void setIndent(int i) {
		// The left padding is replaced, and the top, right and bottom padding are set to 0.
		root.setPadding(i, 0, 0, 0);
	}

	public void setIndentation(int i) {
		setIndent(i);
	}
}
