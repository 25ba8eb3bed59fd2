/*
 * Repeatedly evaluates the function inside a derivative, records each simplification step, and
 * then rebuilds the derivative around the final form. apply handles only DIFFERENTATION
 * expressions and passes them to simplifyDerivative. The loop ends when there is no step, when a
 * step fails, when the step is a carry-down, or when the step contains one of three excluded rule
 * types. It also ends after 50 rounds.
 */
package mm.e.chainrule;

import java.util.ArrayList;

import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Differentiation;
import math.expr.Expression;
import math.expr.ExpressionType;
import app.model.CarryDownStep;
import app.model.CompositeStep2;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import mm.rules.algebra.EliminateFractionalExponentRule;
import mm.rules.algebra.ExpLogInverse;
import mm.rules.algebra.MoveToOtherSideRule;
import algebra.fractions.RationalizeDenominator;
import mm.rules.trig.TrigSubstitution;
import algebra.solver.ExpressionUtil;

@SuppressWarnings("serial")
public class SimplifyDerivativeRule extends CompositeStep2 implements StepFactory {

	public SimplifyDerivativeRule(Expression expr,	Step[] l) {
		super(expr, l);

	}
	
	@Override
	public Step apply(StepContext ctx) {
		Expression expr = ctx.getExpression();
		if (expr.getType() != ExpressionType.DIFFERENTATION)
			return null;
		Differentiation deifferentiation = (Differentiation)expr;
		Evaluator evaluator = ctx.getEvaluator();
		return simplifyDerivative(deifferentiation, evaluator);
	}

	public static Step simplifyDerivative(Differentiation diff, Evaluator evaluator) {
		
		Expression expr = diff.getFunction();
		Expression var = diff.getVariable();
		// Bounds the loop at 50 evaluations even when every step yields a new expression.
		final int maxDepth = 50;
		
		// Simplify the differentiated function step by step before the derivative is taken
		ArrayList<Step> vec = new ArrayList<Step>();
		for (int depth = 0; depth < maxDepth; depth++) {
			Step step = null;
			Expression next = null;
			try {
				// Rule switches only active while the contents are evaluated
				MoveToOtherSideRule.enabled = true;
				ExpLogInverse.disabled = true;
				try {
					step = evaluator.evaluate(expr);
				} finally {
					// Both switches are reset in finally, so they stay set only during the
					// evaluate call, even when it throws.
					MoveToOtherSideRule.enabled = false;
					ExpLogInverse.disabled = false;
				}
				// A step whose result fails ends the loop like a missing step.
				if (step != null)
					next = step.advance();
			} catch (StepException ex) {
				// The failure is printed and the step is dropped, so the null check below ends the
				// loop.
				ex.printStackTrace();
				step = null;
			}
			if (step == null)
				break;
			if (step instanceof CarryDownStep)
				break;
			if (ExpressionUtil.containsFunctionType
					(step, EliminateFractionalExponentRule.class))
				break;
			if (ExpressionUtil.containsFunctionType
					(step, RationalizeDenominator.class))
				break;
			if (ExpressionUtil.containsFunctionType
					(step, TrigSubstitution.class))
				break;
			// Only accepted steps are recorded, and expr moves on to that step's result for the
			// next round.
			vec.add(step);
			expr = next;
		}
		
		Step result;
		// With no steps, null means nothing applies. With one step, a plain SimplifyStep on the
		// whole derivative is returned. With two or more, the steps plus a DerivativeReturnRule
		// are returned as one composite. That rule re-wraps the last expr at order 1, whatever the
		// order of diff.
		if (vec.size() == 0)
			result = null;
		else if (vec.size() == 1) {
			result = SimplifyStep.create(diff, evaluator, true);
		} else {
			vec.add(new DerivativeReturnRule(var, expr));
			result = new SimplifyDerivativeRule(diff, vec.toArray(new Step[0]));
		}
		return result;
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("Simplify contents of differentation before derivating",false, false);
		return text;
	}

}
