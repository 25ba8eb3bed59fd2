/*
 * Composes a root from a RadicalSignView, which holds the index, and beside it a vertical column
 * with a one-pixel black overline above the radicand slot children[0]. The index is either the
 * editable exponentView or a fixed power string. getPower falls back to "2" when the index is
 * blank, and toString writes root(power,radicand). linkStatementPanes sends input from the
 * editable index to the radicand; with a fixed power it uses the inherited linking.
 */
package mm.component;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RootView extends ExpressionView{

	ExpressionView exponentView;
	private RadicalSignView radicalSign;
	private ExpressionView radicandView;
	private RootOverlineView overline;
	private String power = "2";
	
	public RootView(Context context, ExpressionView parent) {
		super(context, parent, new ExpressionView[1]);
		// The RadicalSignView constructor assigns exponentView, so it must run before buildLayout
		// reads that field.
		radicalSign = new RadicalSignView(this, context);
		buildLayout();
	}
	
	public RootView(Context context, ExpressionView parent, String power) {
		super(context, parent, new ExpressionView[1]);
		this.power = power;
		radicalSign = new RadicalSignView(this, context, power);
		buildLayout();
	}

	private void buildLayout() {
		// radicandView and children[0] name the same slot; it takes tag 1, since the index uses
		// tag 0.
		radicandView = children[0] = new ExpressionView(context);
		overline = new RootOverlineView(this, context);
		
		addView(radicalSign);
		
		TextView overlineView = new TextView(context);
		overlineView.setHeight(1);
		overlineView.setBackgroundColor(Color.BLACK);
		LinearLayout parentLayout = new LinearLayout(context);
		
		LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		radicalSign.setLayoutParams(p);
		parentLayout.setOrientation(VERTICAL);
		parentLayout.addView(overlineView);
		parentLayout.addView(children[0]);
		
		((LinearLayout.LayoutParams)overlineView.getLayoutParams()).topMargin = 1;

		children[0].setTag(1);
		addView(parentLayout);
		
		invalidate();
		// An empty editable index keeps focus; otherwise, including with a fixed power, focus
		// moves to the radicand.
		if(exponentView != null && exponentView.toString().isEmpty()){
			exponentView.requestFocus();
		}
		else{
			children[0].requestFocus();
		}
	}
	
	@Override
	public void linkStatementPanes(){
		if(exponentView != null){
			exponentView.getFirstStatementPane().setNextPane(children[0].getFirstStatementPane());
		}
		else{
			super.linkStatementPanes();
		}
	}
	
	public int getExponentFontSize(){
		return 2*fontSize/3;
	}
	
	public String getPower(){
		if(exponentView != null){
			// An empty index slot reads as a square root, like a blank fixed power.
			String exponent = exponentView.toString();
			if(exponent.trim().equals("")){
				return "2";
			}
			return exponent;
		}
		else{
			if(power.trim().equals("")){
				return "2";
			}
			return power;
		}
	}
	
	public ExpressionView getRadicand(){
		return radicandView;
	}
	
	@Override
	public String toString(){
		// A fixed power "3" with radicand "x" gives "root(3,x)", and a blank index gives
		// "root(2,x)".
		return "root"+"(" +getPower()+ "," + getRadicand() + ")";
	}
		
}
