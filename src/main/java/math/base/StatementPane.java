/*
 * An editable text pane for one statement inside an ExpressionView, centered and drawn with a
 * bordered background at the default expression font size. Panes form a doubly linked chain:
 * setNextPane also sets the neighbour's back link, and the focus methods walk that chain.
 * Constructors that take a StatementText bind it to this pane.
 */
package math.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.entertainment.nortario.apps.mm.R;

import mm.component.ExpressionView;

public class StatementPane extends KeyboardlessEditText {

	private StatementPane previousPane;
	private StatementPane nextPane;
	private ExpressionView enclosingView;

	public StatementPane(Context context) {
		super(context);

		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);

		setTextSize(TypedValue.COMPLEX_UNIT_SP, ExpressionView.getDefaultFontSize());

		this.setBackgroundAsHint(getResources().getDrawable(R.drawable.edit_text_border));

		setTextColor(getResources().getColor(R.color.myTextPrimaryColorDark));

		// Reacts to text edits in this pane.
		addTextChangedListener(new PaneTextWatcher(this));

	}

	/**
	 * The attribute-set constructor skips the styling and text watcher that the context-only
	 * constructor applies.
	 */
	public StatementPane(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    /**
     * A textSize of -1 keeps the default size, and orderID is stored as the view tag.
     */
    public StatementPane(Context context, String text, int orderID, int textSize) {
        this(context);
		this.append(text);


        this.setTag(orderID);
        if(textSize!=-1)
		    setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);

	}

	public StatementPane(Context context, StatementText text)
	{
		this(context);
		setText(text);
		bindExpression(text);
	}

	private void bindExpression(StatementText t)
	{
		t.setPane(this);
	}



	private void handleFocusDirection(Side direction) {

	}

	/**
	 * Acts only when hints are shown: the pane shows " x " as a hint in the background colour and
	 * gets the border again.
	 */
	final void updateHint()
	{
		if(ExpressionView.showHints) {
			this.setHintTextColor(getResources().getColor(R.color.statement_pane_background));
			this.setHint(" x ");

			this.setBackgroundAsHint(getResources().getDrawable(R.drawable.edit_text_border));
		}
	}


	/**
	 * Returns null when no enclosing view is set; otherwise index ends at 1 after the reset and
	 * increment.
	 */
	private PaneEntry getEnclosingStatementInfo()
	{
		
		if(enclosingView!=null)
		{
			PaneEntry e = new PaneEntry(this);
			e.index = 0;
			e.index++;
			e.pane = e.text.getPane();
			return e;
		}
		else
			return null;
			
	}

	/**
	 * With no next pane, getNextPane returns this pane, so focus stays on the current pane.
	 */
	public void focusNext()
	{
		if (getNextPane()!= null) {
			getNextPane().requestFocus();
		}
		else
		{
			handleFocusDirection(Side.RIGHT);
		}
	}

	public void focusPrevious()
	{

		if (this.getPreviousPane() != null) {
			this.getPreviousPane().requestFocus();
		}
		else
		{
			this.handleFocusDirection(Side.LEFT);
		}
	}
	
	/**
	 * Falls back to this pane instead of null when no neighbour is linked.
	 */
	public StatementPane getNextPane()
	{
		if(nextPane!=null) return nextPane;
		else return this;
	}

	public StatementPane getPreviousPane()
	{
		if (previousPane != null) return previousPane;
		else return this;
	}

	/**
	 * setBackground exists from API 16 on; older versions use setBackgroundDrawable.
	 */
	public void setBackgroundAsHint(Drawable d) {
		if (Build.VERSION.SDK_INT < 16 ) {
			this.setBackgroundDrawable(d);
		} else {
			this.setBackground(d);
		}
	}

	public void setEnclosingView(ExpressionView view)
	{
		this.enclosingView = view;
	}

	
	
	/**
	 * Links both directions: the new neighbour's previous pane becomes this one. The old
	 * neighbour's back link is left unchanged.
	 */
	public  void setNextPane(StatementPane nextPane)
	{
		if(nextPane!=null) nextPane.setPreviousPane(this);
		this.nextPane = nextPane;
	}

	public void setPreviousPane(StatementPane previousPane) {
		this.previousPane = previousPane;
	}



	/**
	 * Returns the current text, or an empty string if reading it throws ClassCastException.
	 */
	@Override
	public String toString()
	{
		String s = "";
		try {
			s += this.getText();
		}catch(ClassCastException e){
			
		}
		
		return s;
	}

}
