/*
 * Holds a graph-comment row and paints its depth marker: a color band chosen by level and a left
 * indent in pixels.
 */
package com.a;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;

public class GraphViewHolder extends RecyclerView.ViewHolder {

	private static final String[] colors = new String[] { "#000000", // black
			"#3366FF", // blue
			"#E65CE6", // magenta
			"#E68A5C", // orange
			"#00E68A", // green
			"#CCCC33", // yellow
	};

	private View root;
	public TextView commentText;
	public View colorBand;
	public TextView hiddenCountText;

	public GraphViewHolder(View b) {
		super(b);
		root = b;
		commentText = (TextView) b.findViewById(R.id.graph_comment_textview);
		colorBand = (View) b.findViewById(R.id.graph_color_band2);
		hiddenCountText = (TextView) b
				.findViewById(R.id.graph_hidden_comments_count_textview);
	}

	public void setBandColor(int d) {
		// Colors repeat every six levels: level 7 gives 7 % 6 = 1, which is blue. The level must
		// be non-negative.
		int color = Color.parseColor(colors[d % colors.length]);
		colorBand.setBackgroundColor(color);
	}

	public void setIndent(int i) {
		// Replaces all four padding values, so only the left side is nonzero.
		root.setPadding(i, 0, 0, 0);
	}

}
