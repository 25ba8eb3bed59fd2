package mm.rules.algebra;

import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Quotient;
import math.expr.Root;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;

/**
 * <b>CombineRootPower</b> combines a root raised to an exponent into a single power.
 */

public class CombineRootPower extends BaseStep implements StepFactory {

	/**
	 * Default constructor.
	 */
	public CombineRootPower() {
	}
	
	/**
	 * Alternate constructor. Applies this step to a given expression.
	 * @param powerExpression is the expression to simplify.
	 */
	private CombineRootPower(Expression powerExpression) {
		super(powerExpression);
	}

	/**
	 * Creates a CombineRootPower step for the input power.
	 * @return the new step if the base of the power is a root; otherwise null.
	 */
	public static CombineRootPower create(Power powerExpression) {
		// Only a power whose base (operand 0) is a root qualifies; any other base yields no step.
		if(powerExpression.operand(0).getType() != ExpressionType.ROOT) {
			return null;			
		}
		return new CombineRootPower(powerExpression);
	}
	
	/**
	 * Combines the exponent and the root into one power; the exponent is dropped
	 * when the combined exponent is the number 1.
	 */
	@Override
	protected Expression computeResult() {
		// The power's base is the root, and operand 1 is the power's exponent, held in the local
		// named base.
		Root root = (Root) operands[0].operand(0);
		Expression base = operands[0].operand(1);
		
		// The new exponent is the power's exponent divided by the root's index. The radicand
		// becomes the new base: (sqrt(x))^2 gives x.
		Expression quotientExp = new Quotient(base.copy(), root.getIndex());
		Expression exponent = root.getRadicand().copy();
		// When the divided exponent is the number 1, no exponent is written and the result is the
		// root's right operand alone.
		if (quotientExp.isNumber() && quotientExp.intValue() == 1) {
			// XOR combines the two signs, so a negated power of a negated operand comes out
			// positive.
			return exponent.setNegative(operands[0].isNegative() ^ exponent.isNegative());
		}
		return new Power(exponent, quotientExp).setNegative(operands[0].isNegative());
	}
	
	/**
	 * Matches a context expression to this step.
	 * @return the matching step if the base of the power is a root; otherwise null.
	 */
	public CombineRootPower matchExpression(StepContext context) {
		Expression e = context.getExpression();
		if (e.getType() != ExpressionType.RAISEDEXPRESSION) {
			return null;
		}
		return create((Power) e);
	}
	
	/**
	 * Applies this step to a context expression.
	 */
	@Override
	public Step apply(StepContext context) {
		return this.matchExpression(context);
	}
	
	/**
	 * Generates a description for this step.
	 */
	@Override
	public StatementText describe() {
		StatementText statement = new StatementText();
		statement.appendTranslated("Combine the root and the exponent for", false, true);
		statement.appendExpression(operands[0]);
		return statement;		
	}	
}
