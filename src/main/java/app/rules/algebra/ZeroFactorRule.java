/*
 * Recognizes a product that contains the integer factor 0 and replaces it with the integer 0.
 * create scans every factor: a literal zero marks a match, a factor without variables, constants
 * or plus-minus whose float value is infinite or NaN blocks it, and a factor containing a variable
 * blocks it when the expression on ExpressionScreen is a limit, unless that factor is an arc trig
 * function. Exceptions during the scan are logged and give no step. computeResult returns a new
 * zero that keeps the product's source.
 */
package app.rules.algebra;

import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;
import app.solve.StepContext;
import math.base.Logger;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Product;
import math.expr.trig.TrigFunction;
import mm.ui.ExpressionScreen;

/**
 * Operation rule : product with factor zero
 * Input is one term
 * Not usable for factors with variables inside limits
 * Output is one term
 */
public class ZeroFactorRule extends BaseStep implements StepFactory {

	public ZeroFactorRule() {}

	private ZeroFactorRule(Product e) {
		super(e);
	}

	public static ZeroFactorRule create(Product operand) {
		int size = operand.size();
		boolean zeroFound = false;
		boolean constants = false;
		try {
			for (int i = 0; i < size; i++) {
				final Expression e = operand.getChild(i);
				// Only IntegerConstant factors are checked for zero, so a decimal 0.0 factor does
				// not trigger the rule; e.g. 0*(1/0) is refused because the second factor
				// evaluates to infinity.
				if (e.getType() == ExpressionType.INTEGER) {
					if (((IntegerConstant) e).getValue() == 0)
						zeroFound = true;
				} else if (!e.containsType(ExpressionType.VARIABLE) && !e.containsType(ExpressionType.CONSTANT) && !e.containsType(ExpressionType.PLUSMINUS) &&
						(Float.isInfinite(e.floatValue()) || Float.isNaN(e.floatValue())))
					constants = true;
						
				// Arc trig factors skip the limit check with continue, so a variable inside them
				// does not block the rule in a limit.
				if (e.containsType(ExpressionType.VARIABLE)) {
				    // arc functions are allowed in limits
				    if (e instanceof TrigFunction && (e.getType().toString().startsWith("ARC")))
				        continue;
				    
				    //no variable in limits
				    if (ExpressionScreen.currentExpression.getType() == ExpressionType.LIMITEXPRESSION)
				        return null;
				}
			}
			// Both conditions are read only after every factor has been scanned, so a zero
			// followed by an infinite factor still gives no step.
			if (zeroFound && !constants)
				return new ZeroFactorRule(operand);
		}catch(Exception ex){
		    // Any exception from the scan is logged with the product's text and null is returned,
		    // so the solver simply sees no match.
		    Logger.logError("ZeroFact", operand.toString());
		}
		return null;
	}

	@Override
	public Expression computeResult() {
		return buildZero();
	}

	public ZeroFactorRule matchProduct(StepContext context) {
		Expression exp = context.getExpression();
		if (exp.getType() != ExpressionType.PRODUCT)
			return null;
		Product p = (Product)exp;
		return create(p);
	}

	@Override
	public Step apply(StepContext c) {
		return matchProduct(c);
	}

	@Override
	public StatementText describe(){
		StatementText text = new StatementText();
		text.appendTranslated("Product with factor zero is zero", false, false);
		return text;
	}

	/**
	 * Copying the product's source onto the zero keeps the result linked to the place the product
	 * came from.
	 */
	public IntegerConstant buildZero() {
        IntegerConstant result;
        result = new IntegerConstant(0);
        result.setSource(operands[0].getSource());
        return result;
    }
}
