package mm.rules.algebra;

import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Relation;
import math.expr.Variable;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;

/**
 * <b>RemoveAbsEvenPower</b> implements |x|^even = x^even. The absolute value of an
 * expression can be removed if the power is an even number or not a number (in which case it is
 * assumed to be even).
 */
public class RemoveAbsEvenPower extends BaseStep implements StepFactory {

	/**
	 * Default constructor.
	 */
	public RemoveAbsEvenPower() {
	}
	
	/**
	 * Alternate constructor. Applies this step to a given expression.
	 * @param powerExpression is the expression to simplify.
	 */
	private RemoveAbsEvenPower(Power powerExpression) {
		// There is a single operand slot, filled directly with the power.
		super(new Expression[1]);
		operands[0] = powerExpression;
	}

	/**
	 * Creates a RemoveAbsEvenPower step for the input power.
	 * @param powerExpression is the expression to simplify.
	 * @param evaluator is the evaluator of the context; not used here.
	 * @return the new step if the expression uses an absolute value with an even exponent;
	 * otherwise null.
	 */
	public static RemoveAbsEvenPower create(Power powerExpression, Evaluator evaluator) {
		// Copies let the exponent be unwrapped below without changing the input power.
		Expression base = powerExpression.operand(0).copy();
		Expression exponent = powerExpression.operand(1).copy();
		// Unwrapping makes an exponent such as (4) count as the number 4.
		if (exponent.getType() == ExpressionType.PARENTHESES) {
			exponent = exponent.operand(0);
		}
		if (base.getType() != ExpressionType.ABSOLUTEVALUE) {
			return null;
		}
		// A numeric exponent must be even, for example 4 % 2 = 0 passes while 3 gives 1 and 2.5
		// gives 0.5, both rejected. A non-numeric exponent always passes and is taken as even.
		if (exponent.isNumber() && exponent.floatValue() % 2 != 0) {
			return null;
		}
		return new RemoveAbsEvenPower(powerExpression);
	}
	
	/**
	 * Removes the absolute value from the input power with even exponent.
	 * @return the power of the expression inside the absolute value.
	 */
	@Override
	public Expression computeResult() {
		// Working on a copy keeps the result from sharing nodes with operands[0].
		Power p = (Power) operands[0].copy();
		Expression base = p.operand(0);
		Expression exponent = p.operand(1);
		if (exponent.getType() == ExpressionType.PARENTHESES) {
			exponent = exponent.operand(0);
		}
		// base.operand(0) is the expression inside the absolute value.
		Power result = new Power(base.operand(0), exponent);
		// XOR keeps the outer sign of the original power on the result.
		result.setNegative(p.isNegative() ^ result.isNegative());
		return result;
	}
	
	/**
	 * Matches a context expression to this step.
	 * @return the matching step if the expression uses an absolute value with an even exponent;
	 * otherwise null.
	 */
	public RemoveAbsEvenPower matchExpression(StepContext context) {
		Expression e = context.getExpression();
		if (e.getType() != ExpressionType.RAISEDEXPRESSION) {
			return null;
		}
		return create((Power) e, context.getEvaluator());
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
		statement.appendTranslated("remove_abs_even_pow", false, true);
		statement.appendExpression(new Equation(
				new Power(new Variable("|x|"), new Variable("2n")),
				new Power(new Variable("x"), new Variable("2n")), Relation.EQ));
		return statement;		
	}
	
}
