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
	
	/** The base is always e and has no slot: the one slot shows the argument, operand 1. */
	@Override
	protected Expression argumentFor(Expression x, int i) {
		return x.getArgument(i + 1);
	}

	@Override
	public String toString(){
		// The argument is bracketed, so "ln" of 1+x reads back as ln(1+x), not ln(1)+x.
		return "ln("+children[0].toString()+")";
	}
}
