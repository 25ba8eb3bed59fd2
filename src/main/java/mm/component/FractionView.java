/*
 * Lays out a quotient vertically: numerator slot, a two-pixel black bar, then denominator slot,
 * tagged 0, 1 and 2 in that order. getExpression builds a Quotient from the two slots'
 * expressions. toString reads the slots back by layout position, so the child order set in the
 * constructor must stay. After a resize, the shorter slot gets the taller slot's height as its
 * minimum, keeping both halves even.
 */
package mm.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;

import math.expr.Expression;
import math.expr.Quotient;

public class FractionView extends ExpressionView {

	private Context context2;
	
	public FractionView(Context context, ExpressionView parent) {
		
		// Two slots: index 0 is the numerator and index 1 the denominator.
		super(context, parent, new ExpressionView[2]);
		context2 = context;
		
		for(int i = 0; i < 2; i++){
			children[i] = new ExpressionView(context);
		}
		
		new FractionBar(this, context);
		
		setOrientation(VERTICAL);
		
		addView(children[0],0);
		
		TextView fractionBar = new TextView(context);
		fractionBar.setHeight(2);
		fractionBar.setBackgroundColor(Color.BLACK);
		addView(fractionBar,1);
	
		// LinearLayout creates the bar's layout params during addView, so the margins can only be
		// set after it has been added.
		LinearLayout.LayoutParams barLayout = (LinearLayout.LayoutParams) fractionBar.getLayoutParams();
		barLayout.leftMargin = 2;
		barLayout.rightMargin = 2;
		
		addView(children[1],2);

		children[0].setTag(0);
		fractionBar.setTag(1);
		children[1].setTag(2);
		
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

		// Input starts in the numerator's first statement pane.
		children[0].getFirstStatementPane().requestFocus();

		
		// The slots' layout params also exist only after addView, so centring is applied here.
		LinearLayout.LayoutParams layout1 = (LinearLayout.LayoutParams) children[0].getLayoutParams();
		layout1.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout.LayoutParams layout2 = (LinearLayout.LayoutParams) children[1].getLayoutParams();
		layout2.gravity = Gravity.CENTER_HORIZONTAL;
	
		applyHints();
	}
	
	public void applyHints(){
		if(ExpressionView.showHints){
			children[0].statementPane.setHintTextColor(this.getResources().getColor(R.color.statement_pane_background));
			children[1].statementPane.setHintTextColor(this.getResources().getColor(R.color.statement_pane_background));
			children[0].statementPane.setHint(" x+4 ");
			children[1].statementPane.setHint(" x-2 ");
		}
	}

	@Override
	public Expression getExpression() {
		return new Quotient(children[0].getExpression(),children[1].getExpression());
	}
	
	//Make the shorter half the same height as the taller half.
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		
		super.onSizeChanged(w, h, oldw, oldh);
		int topH = children[0].getMeasuredHeight();
		int bottomH = children[1].getMeasuredHeight();
		// For example, with top 40 and bottom 25 the denominator gets a minimum of 40; equal
		// heights leave both unchanged.
		if(topH > bottomH){
			children[1].setMinimumHeight(topH);
		}
		else if(topH < bottomH){
			children[0].setMinimumHeight(bottomH);
		}
	}
	
	@Override
	public String toString(){
		// Positions 0 and 2 skip the bar at position 1, so a top of "x+4" and a bottom of "x-2"
		// give "(x+4)/(x-2)".
		String str = "("+getChildAt(0).toString()+")/(";
		str += getChildAt(2).toString()+")";
		return str;
	}

}
