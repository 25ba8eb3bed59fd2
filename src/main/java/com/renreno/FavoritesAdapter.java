/*
 * Backs the favorites swipe list with FavoriteExpression entries held in a list shared with
 * FavoritesFragment. Each row shows the raw text plus a rendered ExpressionView, and its edit,
 * solve and graph buttons forward the row's editor layout to the three listeners from
 * setButtonListeners, which must be set before any button is clicked because the row listeners
 * read them at click time. toArchiveString joins the entries into the string the fragment saves.
 */
package com.renreno;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;
import com.gc.materialdesign.views.ButtonFlat;
import com.nortario.apps.mm.KeyboardFragment;

import java.util.List;

import math.base.Messages;
import math.expr.Expression;
import mm.component.ExpressionView;

public class FavoritesAdapter extends BaseAdapter {

	/**
	 * Same list instance as FavoritesFragment.items; RemoveRowListener and the swipe listener
	 * remove from it directly.
	 */
	List items;
	/**
	 * Set by RemoveRowListener; FavoritesFragment.onPause saves the archive only while this is
	 * true.
	 */
	boolean modified;
	private Context context;
	View.OnClickListener onEditClick;
	View.OnClickListener onSolveClick;
	View.OnClickListener onGraphClick;

	public FavoritesAdapter(Context context, List items) {
		super();
		modified = false;
		this.context = context;
		this.items = items;
	}

	public FavoriteExpression getExpression(int position) {
		return (FavoriteExpression) items.get(position);
	}

	public void setButtonListeners(
			View.OnClickListener editListener,
			View.OnClickListener solveListener,
			View.OnClickListener graphListener) {
		onEditClick =  editListener;
		onSolveClick = solveListener;
		onGraphClick = graphListener;
	}

	public boolean isModified() {
		return modified;
	}

	/**
	 * Joins all expressions with the expressionsArchiveSpliter string and no trailing separator:
	 * for entries a, b, c the loop appends a plus separator and b plus separator, then c is
	 * appended alone, giving a sep b sep c; an empty list gives an empty string.
	 */
	public String toArchiveString() {
		String s = "";
		for (int i = 0; i < items.size() - 1; i++)
			s = (new StringBuilder(s))
					.append((getExpression(i)).getExpression())
					.append(context.getString(R.string.expressionsArchiveSpliter)).toString();

		if (items.size() > 0) {
			s = s + ((FavoriteExpression) items.get(items.size() - 1)).getExpression();
		}
		return s;
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int i) {

		return getExpression(i);
	}

	@Override
	public long getItemId(int i) {

		// The position itself serves as the id, so ids shift when entries before it are removed.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		FavoriteRowHolder holder;
		FavoriteExpression expression;
		expression = getExpression(i);

		// A null view means no recycled row is available, so the layout is inflated, its views are
		// cached in a new holder, and the holder is stored as the view's tag.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(com.entertainment.nortario.apps.mm.R.layout.package_row,
					viewgroup, false);
			holder = new FavoriteRowHolder();
			holder.removeButton =  (ImageButton) view.findViewById(com.entertainment.nortario.apps.mm.R.id.example_remove);
			holder.expressionText = (TextView) view.findViewById(R.id.expression_string);
			holder.editorLayout = (LinearLayout) view.findViewById(R.id.favorites_editor);
			holder.editButton = (ButtonFlat) view.findViewById(R.id.example_row_b_action_1);
			holder.solveButton = (ButtonFlat) view.findViewById(R.id.example_row_b_action_2);
			holder.graphButton = (ButtonFlat) view.findViewById(R.id.example_row_b_action_3);
			holder.editButton.setText(Messages.translate("Edit", false, false));
			holder.solveButton.setText(Messages.translate("Solve", false, false));
			holder.graphButton.setText(Messages.translate("Graph", false, false));
			view.setTag(holder);
		} else {
			holder = (FavoriteRowHolder) view.getTag();
		}

		holder.expressionText.setText(expression.getExpression());
		// The rendered view is replaced only when the text parses; on a null result the editor
		// layout keeps whatever it held before.
		Expression expr = KeyboardFragment.parseExpression(expression.getExpression());
		if (expr != null) {
			ExpressionView ev = new ExpressionView(context);
			ev.setExpression(expr, true, false);
			ev.clearHints(ev);
			holder.editorLayout.removeAllViews();
			holder.editorLayout.addView(ev);
		}
        // Listeners are rebuilt on every bind because a recycled row may now show a different
        // position, and RemoveRowListener captures the position by value.
        holder.removeButton.setOnClickListener(new RemoveRowListener(this,view,i));
        holder.editButton.setOnClickListener(new EditRowListener(this,holder));
        holder.solveButton.setOnClickListener(new SolveRowListener(this,holder));
        holder.graphButton.setOnClickListener(new GraphRowListener(this,holder));
		return view;
	}
}
