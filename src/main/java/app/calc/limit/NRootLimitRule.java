package app.calc.limit;

import algebra.steps.Substitute;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.LimitExpression;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Symbol;
import math.expr.Variable;
import mm.rules.algebra.TrigSquareIdentity;

/**
 * Find limits of expressions containing a trigonometric function by substituting
 * that function with a new variable approaching the limit of the function.
 */
public class NRootLimitRule extends BaseStep implements StepFactory, LimitOperation {
	private final LimitExpression original;

	public NRootLimitRule(LimitExpression equation, LimitExpression original) {
		super(new Expression[]{equation});
		this.original = original;
	}

	/**
	 * These are shared by all calls, so they are cleared before each scan and only accessed while
	 * holding the class lock.
	 */
	private static boolean sinSeen = false;
	private static boolean cosSeen = false;
	private static boolean sinSquaredSeen = false;
	private static boolean cosSquaredSeen = false;

	/**
	 * Returns null if the limit expression is not one that we can handle.
	 * @param equation expression to check
	 * @param evaluator evaluator instance
	 * @return result or null if not applicable.
	 */
	public static NRootLimitRule create(LimitExpression equation, Evaluator evaluator) {
		Expression first = equation.getFirst().copy();
		Expression second = equation.getSecond().copy();
		if (second.getType() == ExpressionType.INFINITY || first.contains(ExpressionType.DIFFERENTATION))
			return null;
		else {
			// The canonical form lets sin, cos and their squares be recognised by type.
			synchronized (NRootLimitRule.class) {
			NRootLimitRule.sinSeen = false;
			NRootLimitRule.cosSeen = false;
			NRootLimitRule.sinSquaredSeen = false;
			NRootLimitRule.cosSquaredSeen = false;
			NRootLimitRule.scanTrigTerms(first.toCanonical()); // put in a form where equalities will hold
			// cos with sin² but no plain sin, or the mirror case, sets the global
			// TrigSquareIdentity switches. Any other combination leaves them as they were.
			if (NRootLimitRule.cosSeen && !NRootLimitRule.sinSeen && NRootLimitRule.sinSquaredSeen) {
				TrigSquareIdentity.allowSine = true;
				TrigSquareIdentity.allowCosine = false;
			} else if (!NRootLimitRule.cosSeen && NRootLimitRule.sinSeen && NRootLimitRule.cosSquaredSeen) {
				TrigSquareIdentity.allowCosine = true;
				TrigSquareIdentity.allowSine = false;
			}
			}
			// Only the first match in the order sin, cos, tan, cot is substituted.
			Expression trigVar = first.find(ExpressionType.SINUS);
			if (trigVar == null)
				trigVar = first.find(ExpressionType.COSINUS);
			if (trigVar == null)
				trigVar = first.find(ExpressionType.TANGENT);
			if (trigVar == null)
				trigVar = first.find(ExpressionType.COTANGENT);
			if (trigVar != null)
				try {

					Variable variable = (Variable)first.find(ExpressionType.VARIABLE);
					if (variable == null)
						return null;
					// Limit of the trig subject itself, found by putting the limit value in place
					// of the variable.
					Expression limit = new Substitute(trigVar, variable, second).advance(); // calculate limit of subject
					float f = limit.floatValue();
					// A non-finite limit for the new variable cannot be handled, so the rule does
					// not apply.
					if (Float.isInfinite(f) || Float.isNaN(f)) // then we cannot deal with trig
						return null;
					// Fresh name for the new variable; falls back to v when the limit variable is
					// already called u.
					Variable u = new Symbol("u");
					if (variable.getName().equals(u.getName()))
						u = new Symbol("v");
					Expression newExpression = new Substitute(first, trigVar, u).advance(); // substitute trig function by symbol
					// Any VARIABLE left means the expression depends on the original variable
					// outside the chosen trig term. This relies on a Symbol not having VARIABLE
					// type.
					if (newExpression.find(ExpressionType.VARIABLE) != null)
						return null; // original variable remains after substitution
					// Redo the substitution with a real Variable of the same name so the new limit
					// is taken in u.
					u = new Variable(u.getName()); // now substitute limit of variable
					newExpression = new Substitute(first, trigVar, u).advance(); // substitute subject by symbol
					LimitExpression substEqu = new LimitExpression(u, limit.copy(), newExpression.copy());
					NRootLimitRule result = new NRootLimitRule(equation, substEqu);
					return result;
				} catch (StepException e) {
					// On failure the method falls through and returns null.
					e.printStackTrace();
				}
		}
		return null;
	}

	private static void scanTrigTerms(Expression expr) {
		for (int i = 0; i < expr.size(); i++) {
			// Scanning of this level stops at the first plain variable operand, so later operands
			// at the same level are not examined.
			if (expr.getOperand(i).getType() == ExpressionType.VARIABLE)
				return;
			if (expr.getOperand(i).getType() == ExpressionType.SINUS)
				NRootLimitRule.sinSeen = true;
			else if  (expr.getOperand(i).getType() == ExpressionType.COSINUS)
				NRootLimitRule.cosSeen = true;
			else if (expr.getOperand(i).getType() == ExpressionType.RAISEDEXPRESSION &&
					((Power)expr.getOperand(i)).getFirst().floatValue() == 2) {
				if (((Power)expr.getOperand(i)).getSecond().getType() == ExpressionType.SINUS)
					NRootLimitRule.sinSquaredSeen = true;
				else if  (((Power)expr.getOperand(i)).getSecond().getType() == ExpressionType.COSINUS)
					NRootLimitRule.cosSquaredSeen = true;
				else
					NRootLimitRule.scanTrigTerms(expr.getOperand(i));
			} else
				NRootLimitRule.scanTrigTerms(expr.getOperand(i));
		}
	}

	@Override
	protected Expression computeResult() {
		return original;
	}

	public NRootLimitRule createFrom(StepContext context) {
		Expression expr = context.getExpression();
		if (expr instanceof LimitExpression) {
			Evaluator evaluator = context.getEvaluator();
			return NRootLimitRule.create((LimitExpression)expr, evaluator);
		} else
			return null;
	}

	@Override
	public Step apply(StepContext context) {
		return createFrom(context);
	}

	@Override
	public StatementText describe() {
		StatementText t = new StatementText();
		t.appendTranslated("NRootLimitOp", false, true);
		return t;
	}
}
