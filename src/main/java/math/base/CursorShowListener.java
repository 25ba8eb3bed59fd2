/*
 * Click listener that makes the cursor of the given KeyboardlessEditText visible whenever the
 * attached view is clicked.
 */
package math.base;

import android.view.View;

class CursorShowListener implements View.OnClickListener
{
	final KeyboardlessEditText editText;

	CursorShowListener(KeyboardlessEditText editText)
	{
		this.editText = editText;
	}

	@Override
	public void onClick(View view)
	{
		editText.setCursorVisible(true);
	}
}
