package mm.rules.algebra;

import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;

/**
 * <b>NegativeBasePower</b> implements the removal of expression base signs of 
 *  (-a)<sup>even</sup> and (-a)<sup>odd</sup> by factoring out the -1.
 */

public class NegativeBasePower extends BaseStep implements StepFactory {

	/**
	 * Default constructor.
	 */
	public NegativeBasePower() {
	}
	
	/**
	 * Alternate constructor. Applies this step to a given expression.
	 * @param baseExpression is the expression to simplify.
	 */
	private NegativeBasePower(Expression baseExpression) {
		super(baseExpression);
	}

	/**
	 * Creates a NegativeBasePower step for the input power.
	 * @return the new step if the expression has the form (&plusmn;a)<sup>even</sup>,
	 * (-a)<sup>even</sup> or (-a)<sup>odd</sup>; otherwise null.
	 */
	public static NegativeBasePower create(Power powerExpression) {
		// A ± base (parentheses removed) qualifies only with an even integer exponent, since
		// (±a)^2 = a^2. An odd exponent on a ± base needs the base to be negative to match the
		// next branch.
		if(powerExpression.left().unwrap().getType() == ExpressionType.PLUSMINUS && 
				powerExpression.right().getType() == ExpressionType.INTEGER &&
				powerExpression.right().intValue() % 2 == 0) {
				return new NegativeBasePower(powerExpression);
		}
		else if (powerExpression.left().isNegative() && powerExpression.right().getType() == ExpressionType.INTEGER) {
			return new NegativeBasePower(powerExpression);
		}
		return null;
	}

	/**
	 * Removes the sign of the base and computes the result.
	 */
	@Override
	protected Expression computeResult() {
		return simplifyBase();
	}
	
	/**
	 * Matches a context expression to this step.
	 * @return the matching step if the expression has the form (-a)<sup>even</sup> or 
	 * (-a)<sup>odd</sup>; otherwise null.
	 */
	public NegativeBasePower matchExpression(StepContext context) {
		Expression e = context.getExpression();
		if (e.getType() != ExpressionType.RAISEDEXPRESSION) {
			return null;
		}
		return create((Power) e);
	}
	
	/**
	 * Apply this step to a context expression.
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
		Power p = (Power) operands[0];
		statement.appendExpression(operands[0]);
		// Even or odd is read from the exponent, which create has already checked to be an
		// integer.
		if (p.right().intValue() % 2 == 0) {
			statement.appendTranslated("has an even exponent, so negative sign of base cancels itself out", true, false);
		}
		else {
			statement.appendTranslated("has an odd exponent, so negative sign of base can be moved to front", true, false);
		}
		return statement;		
	}
	
	/**
	 * Removes any base sign change, i.e., converts (-x)^2 to x^2
	 * @return the simplified power
	 */
	protected Power simplifyBase() {
		// The copy is modified in place, so operands[0] keeps its sign for the checks below.
		Power result = (Power) operands[0].copy();
		if (result.left().unwrap().getType() == ExpressionType.PLUSMINUS) {
			// The ± is dropped by taking its operand, and the whole power keeps its original sign.
			result = (Power) new Power(result.left().unwrap().operand(0), result.right()).setNegative(operands[0].isNegative());
		}
		else {
			// The base's sign is cleared and an odd exponent moves it to the front. For example,
			// (-a)^3 becomes -(a^3) and (-a)^2 becomes a^2. A negative odd exponent such as -3
			// gives -1, which is also nonzero.
			result.left().setNegative(false);
			if (result.right().intValue() % 2 != 0) {
				result.negate();
			}
		}
		return  result;
	}
	
}
