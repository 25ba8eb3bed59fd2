package app.calc.limit;

import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.Messages;
import math.base.StatementText;
import math.expr.AbsoluteValue;
import math.expr.LimitExpression;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Variable;

/**
 * Deal with absolute value in limits, eg lim_{x->1} |x-1|.
 */
public class AbsoluteValueRule extends BaseStep implements StepFactory, LimitOperation {
	/**
	 * The limit equation with every absolute value replaced by a signed argument; set once in
	 * create.
	 */
	private LimitExpression rewritten;

	/**
	 * The no-argument instance serves as the factory used through createFrom and apply.
	 */
	public AbsoluteValueRule() {

	}

	private AbsoluteValueRule(LimitExpression equation, LimitExpression rewritten) {
		super(equation);
		this.rewritten = rewritten;
	}


	/**
	 * Prepare the flip/copy for the given limit and direction, if appropriate
	 * @param baseExpr Expression to translate
	 * @param limit value variable approaches
	 * @param variable variable
	 * @param evaluator reference to evaluator
	 * @return copy of the argument, absolutely positive (if applicable for the limit type).
	 */
	private static Expression limitOfAbs(AbsoluteValue baseExpr, Expression limit, Variable variable, Evaluator evaluator) {
		String method = AbsoluteValueRule.class.toString();
		// Limit of the argument alone at the same point; its sign decides whether the bars drop as
		// +a or -a.
		Expression test = new LimitExpression(variable, limit, baseExpr.getArgument());
		// Null here means the argument's limit could not be determined, so no rewrite is offered.
		test = LimitStep.simplifyUntilMatch(null, (LimitExpression) test, evaluator, method, false);
		if (test != null) {
			// A negative limit gives the argument the opposite of the bars' own sign, e.g. |x-1|
			// with x->0 becomes -(x-1).
			if (test.isNegative())
				return baseExpr.getArgument().copy().withSign(!baseExpr.isNegative());
			else
				return baseExpr.getArgument().withSign(baseExpr.isNegative());
		} else
			return null;
	}

	/**
	 * Look for absolute value expression and if found rewrite in a limit-dependent manner.
	 * @param expr to check, will be modified if absolute value to find
	 * @param limit value variable approaches
	 * @param variable variable
	 * @param evaluator reference to evaluator
	 * @return modified expression
	 */
	public static Expression limitOfExpression(Expression expr, Expression limit, Variable variable, Evaluator evaluator) {
		if (expr.getType() == ExpressionType.ABSOLUTEVALUE)
			expr = limitOfAbs((AbsoluteValue)expr, limit, variable, evaluator);
		else {
			// Operands are replaced in place. A single undeterminable absolute value anywhere
			// makes the whole result null.
			for (int i = 0; i < expr.size(); i++) {
				if (expr.getOperand(i).getType() == ExpressionType.ABSOLUTEVALUE) {
					Expression operand = limitOfAbs((AbsoluteValue)expr.getOperand(i), limit, variable, evaluator);
					if (operand == null)
						return null; // propagate the problem
					expr.setOperand(i, operand);
				} else {
					Expression operand = limitOfExpression(expr.getOperand(i), limit, variable, evaluator);
					if (operand == null)
						return null; // propagate the problem
					expr.setOperand(i, operand);
				}
			}
		}
		return expr;
	}

	/**
	 * Check if the given limit operation is one we are interested in, and if so,
	 * produce an object.
	 * @param equation to check
	 * @param evaluator reference to an evaluator
	 * @return null if rule does not apply, else rule object that will describe result
	 */
	public static AbsoluteValueRule create(LimitExpression equation, Evaluator evaluator) {
		AbsoluteValueRule result = null;
		if (!equation.contains(ExpressionType.ABSOLUTEVALUE))
			return result;
		// Work on copies so the caller's equation is left intact while operands are replaced.
		Expression baseExpr = equation.getFirst().copy();
		Expression limit = equation.getSecond().copy();
		Variable variable = (Variable)equation.getVariable().copy();
		baseExpr = limitOfExpression(baseExpr, limit, variable, evaluator);
		if (baseExpr != null) {
			LimitExpression rewritten = new LimitExpression(equation.getVariable(), equation.getSecond(), baseExpr);
			result = new AbsoluteValueRule(equation, rewritten);
		}
		return result;
	}

	/**
	 * Return the rewritten limit, already determined when the rule was created.
	 */
	@Override
	public Expression computeResult() {
		return getRewritten();
	}

	
	public AbsoluteValueRule createFrom(StepContext context) {
		Expression expr = context.getExpression();
		if (!(expr instanceof LimitExpression))
			return null;
		return AbsoluteValueRule.create(((LimitExpression)expr), context.getEvaluator());
	}

	@Override
	public Step apply(StepContext context) {
		return createFrom(context);
	}
	
	@Override
	public StatementText describe() {
		StatementText t = new StatementText();
		t.appendText("|a|= a " + Messages.translate("if", true, true) + " a > 0");
		t.appendTranslated("and", true, true);
		t.appendText("|a|=-a " + Messages.translate("if", true, true) + " a < 0");
		return t;
	}
	

	/**
	 * Hand out a copy so callers cannot alter the stored rewrite.
	 */
	public LimitExpression getRewritten() {
		return (LimitExpression)rewritten.copy();
	}

}
