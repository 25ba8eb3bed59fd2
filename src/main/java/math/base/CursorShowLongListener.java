/*
 * Long-click listener that makes the edit text's cursor visible on a long press of the attached
 * view.
 */
package math.base;

import android.view.View;

class CursorShowLongListener implements View.OnLongClickListener
{
	final KeyboardlessEditText editText;

	CursorShowLongListener(KeyboardlessEditText editText)
	{
		this.editText = editText;
	}

	@Override
	public boolean onLongClick(View view)
	{
		editText.setCursorVisible(true);
		// Returning false leaves the long click unconsumed, so other long-click handling still
		// runs.
		return false;
	}
}
