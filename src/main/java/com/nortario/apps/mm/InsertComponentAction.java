/*
 * When the quick action fires, finds the editor layout in the keyboard view and runs an
 * ExpressionInsertListener keyed by DifferentialView's simple name plus 2 on it, as if the stored
 * view had been clicked; the source, position and action id are not read.
 */
package com.nortario.apps.mm;

import android.view.View;
import android.widget.LinearLayout;

import com.entertainment.nortario.apps.mm.R;

import math.base.ExpressionInsertListener;

class InsertComponentAction implements com.quick_action.k {

	InsertComponentAction(KeyboardFragment kf, View v) {
		this.fragment = kf;
		this.view = v;
	}

	final KeyboardFragment fragment;
	final View view;

	@Override
	public void a(com.quick_action.i source, int pos, int actionId) {
		
		LinearLayout editor = (LinearLayout) fragment.keyboardView.findViewById(R.id.editor);
		
		// put a formula
		new ExpressionInsertListener(mm.component.DifferentialView.class.getSimpleName() + "2",
				fragment.activity, editor, fragment.keyClickListener)
				.onClick(view);
		
		
	}
}
