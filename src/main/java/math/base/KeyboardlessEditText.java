/*
 * Keeps the system keyboard away from an EditText in three ways: setShowSoftInputOnFocus from
 * Lollipop on, onCheckIsTextEditor returning false, and hiding any keyboard after each touch. Both
 * constructors end in initialize, so the view behaves the same whether built in code or inflated.
 */
package math.base;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * An EditText that never shows the soft keyboard: the app's own keyboard types into it. It keeps
 * focus, the cursor and the selection; a tap or a long press only shows the cursor.
 */
public class KeyboardlessEditText extends EditText {

	public KeyboardlessEditText(Context context) {
		super(context);
		initialize();
	}

	public KeyboardlessEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		// Focusable in touch mode, so a tap moves focus and the caret here.
		setFocusableInTouchMode(true);
		// The method exists only from Lollipop on; older versions rely on the other two ways.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setShowSoftInputOnFocus(false);
		}
		setOnClickListener(new CursorShowListener(this));
		setOnLongClickListener(new CursorShowLongListener(this));
	}

	/**
	 * Not a text editor for the input method, so focusing this view never brings up the soft
	 * keyboard.
	 */
	@Override
	public boolean onCheckIsTextEditor() {
		return false;
	}

	/**
	 * Handles the touch as an EditText does (caret placement, selection), then hides any soft
	 * keyboard the touch may have opened.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super runs first so the caret is placed before the keyboard is hidden; its result is
		// passed on unchanged.
		boolean handled = super.onTouchEvent(event);
		hideKeyboard();
		return handled;
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Flags 0 hide the keyboard however it was opened.
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}
}
