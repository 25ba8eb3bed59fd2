package mm.component;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;

import math.expr.EulerConstant;
import math.expr.Expression;
import math.expr.Logarithm;

/**
 * Natural logarithm: a single argument slot whose base is always Euler's constant.
 */
public class LnView extends ExpressionView {

	public LnView(Context context, ExpressionView parent) {
		
		super(context, parent, new ExpressionView[1]);
		children[0] = new ExpressionView(context);
		setOrientation(HORIZONTAL);

		SpannableString logSStr = new SpannableString("ln");
		ExpressionTextView logView = new ExpressionTextView(context, logSStr, Color.WHITE, getNewFontSize());
		
		addView(logView);
		addView(children[0]);
	}
	
	@Override
	public Expression getExpression() {
		return new Logarithm(new EulerConstant(),children[0].getExpression());
	}
	
	@Override
	public String toString(){
		// No parentheses are added here, so "ln" is joined directly to the argument's text.
		return "ln"+children[0].toString();
	}
}
