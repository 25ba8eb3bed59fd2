/*
 * Inserts the chosen quick-action entry, trimmed, at the cursor of the focused view, which must be
 * a StatementPane; an entry ending in an opening bracket also gets its closing bracket right after
 * it, with the cursor between them.
 */
package com.nortario.apps.mm;

import math.base.StatementPane;

class InsertTextAction implements com.quick_action.k {

	InsertTextAction(KeyboardFragment kf,
			String[] t) {
		this.fragment = kf;
		this.items = t;
	}

	final KeyboardFragment fragment;
	final String[] items;

	@Override
	public void a(com.quick_action.i source, int pos, int actionId) {
		StatementPane editor = (StatementPane) fragment
				.getActivity().getCurrentFocus();

		int startPos = editor.getSelectionStart();
		editor.getText().insert(startPos, items[pos].trim());

		// The test reads the untrimmed last character, so an entry ending in a space gets no
		// closing bracket. Example: sin( at cursor 3 puts the bracket at 7 and the cursor at 7.
		if (items[pos].charAt(items[pos].length() - 1) == '('
				|| items[pos]
						.charAt(items[pos].length() - 1) == '|'
				|| items[pos]
						.charAt(items[pos].length() - 1) == '['
				|| items[pos]
						.charAt(items[pos].length() - 1) == '{') {
			editor.getText().insert(
					startPos
							+ items[pos].trim().length(),
					fragment.closingBracket(items[pos]
							.charAt(items[pos].length() - 1)));

			editor.setSelection(startPos
					+ items[pos].trim().length());
		}
	}
}
