/*
 * Shows "log" followed by a smaller, raised base slot (children[0]) and an argument slot
 * (children[1]). getExpression passes the base and the argument to Logarithm. linkStatementPanes
 * chains the base's last pane to the argument's first, so input moves from base to argument.
 * toString writes log(base,arg), or log(arg) when the base is blank, and closes the bracket before
 * the first relation sign in the argument.
 */
package mm.component;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;

import com.entertainment.nortario.apps.mm.R;

import math.expr.Expression;
import math.expr.Logarithm;

public class LogView extends ExpressionView {

	public LogView(Context context, ExpressionView parent) {
		
		super(context, parent, new ExpressionView[2]);
		
		children[0] = new ExpressionView(context);
		children[1] = new ExpressionView(context);
	
		setOrientation(HORIZONTAL);
		
		SpannableString logSStr = new SpannableString("log");
		ExpressionTextView logView = new ExpressionTextView(context, logSStr, Color.WHITE, getNewFontSize());

	    addView(logView);		
		addView(children[0]);
		addView(children[1]);
		
		// The base is drawn at two-thirds of the font size; the 20-pixel top padding set below
		// lowers it beside the text.
		children[0].setFontSize(getExponentFontSize());
		
		applyHints();
		
		children[0].setPadding(0,20,0,0);
		
		children[0].requestFocus();
	}
	
	@Override
	public void linkStatementPanes(){
		children[0].getLastStatementPane().setNextPane(children[1].getFirstStatementPane());
	}
	
	public void applyHints(){
		if(ExpressionView.showHints){
			children[0].statementPane.setHintTextColor(this.getResources().getColor(R.color.statement_pane_background));
			children[1].statementPane.setHintTextColor(this.getResources().getColor(R.color.statement_pane_background));
			children[0].statementPane.setHint(" 10 ");
			children[1].statementPane.setHint("x");
		}
	}

	public int getExponentFontSize(){
		// Integer division rounds down, so fontSize 31 gives 62/3 = 20.
		return 2*fontSize/3;
	}

	@Override
	public Expression getExpression() {
		return new Logarithm(children[0].getExpression(),children[1].getExpression());
	}
	
	@Override
	public String toString(){
		String innerStr = children[1].toString();
		// Each sign is looked up in turn ('=', '>', '<', then the two resource strings), and the
		// first sign found is used even if a later sign in this list appears earlier in the text.
		int index = innerStr.indexOf('=');
		if(index == -1){
			index = innerStr.indexOf('>');
		}
		if(index == -1){
			index = innerStr.indexOf('<');
		}
		if(index == -1){
			index = innerStr.indexOf(getResources().getString(R.string.greater_than_equal));
		}
		if(index == -1){
			index = innerStr.indexOf(getResources().getString(R.string.less_than_equal));
		}
		// For an argument "x=3" and a base "10", the ')' goes before '=', giving "log(10,x)=3".
		if(index != -1){
			char replacedChar = innerStr.charAt(index);
			innerStr = innerStr.substring(0, index)+")"+replacedChar+innerStr.substring(index+1, innerStr.length());
		}else{
			innerStr +=")";
		}
		String base = children[0].toString();
		// A blank base adds no comma, so the result reads log(x).
		if(!base.trim().isEmpty()){
			base += ",";
		}
		base = "log("+base+innerStr;
		return base;
	}
}
