/*
 * Keeps a StatementPane's look in step with whether it holds nonblank text. beforeTextChanged
 * records the old state, and afterTextChanged uses it to trim, move the cursor, clear the
 * background and set the minimum width.
 */
package math.base;

import android.text.Editable;
import android.text.TextWatcher;

class PaneTextWatcher implements TextWatcher
{
	final StatementPane  pane;
	/**
	 * True when the pane held nonblank text just before the current edit.
	 */
	boolean hadText;

	PaneTextWatcher (StatementPane pane)
	{
		this.pane = pane;
		hadText=false;
	}

	@Override
	public void afterTextChanged(Editable altered)
	{
		if (altered.toString().trim().length() > 0)
		{
			// The trim runs only when a blank pane gets text. The setText it makes triggers the
			// watcher again, but that pass sees hadText true, so it does not trim a second time.
			if (!hadText)
				pane.setText(pane.getText().toString().trim());
			pane.setMinEms(0);
			pane.setSelection(pane.getText().length());
			pane.setBackgroundResource(0);
		}
		else
		{
			// The hint is refreshed only when text was just cleared, and minEms 1 keeps an empty
			// pane wide enough to tap.
			if (hadText)
				pane.updateHint();
			pane.setMinEms(1);
		}
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
		if (!pane.getText().toString().trim().isEmpty())
			hadText=true;
		else
			hadText=false;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
