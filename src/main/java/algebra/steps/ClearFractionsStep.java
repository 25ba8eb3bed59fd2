/*
 * Tries to clear the fractions from an equation and, if that works, records the work as one
 * composite step. tryCreate first checks the sides, then combines fractions with CombineFractions.
 * It then expands or evaluates each side and simplifies repeatedly in evaluator mode 1 while a
 * quotient remains. Each sub-step's advance yields the equation that the next sub-step works on,
 * and the collected sub-steps are wrapped in a new instance. Any stage that does not apply, or
 * that throws StepException, makes the result null. apply and tryApply pass only equations on to
 * tryCreate.
 */
package algebra.steps;

import java.util.ArrayList;

import math.base.StatementText;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Sum;
import math.expr.Variable;
import app.solve.Evaluator;
import app.solve.InvalidInputException;
import app.solve.StepContext;
import app.model.CompositeStep2;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import app.rules.algebra.ExpandTerm;

public class ClearFractionsStep extends CompositeStep2 implements StepFactory {

    public ClearFractionsStep() {
	    }

	private ClearFractionsStep(Equation equation, Step[] steps) {
	    super(equation, steps);
	    }

	/**
	 * True only for a sum of at least two terms whose first or second term is a quotient once
	 * parentheses are stripped; later terms are not examined, so 1 + x/2 qualifies but 1 + 2 + x/2
	 * does not.
	 */
	private static boolean hasFractionSum(Expression e) {
	    return e.type() == ExpressionType.SUM
		    && e.childCount() >= 2
		    && (e.getChild(0).stripParentheses().type() == ExpressionType.QUOTIENT || e
			    .getChild(1).stripParentheses().type() == ExpressionType.QUOTIENT);

	    }

	/**
	 * Finds a quotient at the top level, as a direct term of a sum, or on either side of an
	 * equation; a quotient nested deeper, such as inside a product or inside parentheses, is not
	 * found.
	 */
	private static boolean containsFraction(Expression exp) {
	    if (exp.type() == ExpressionType.EQUATION) {
		return containsFraction(exp.getChild(0))
			|| containsFraction(exp.getChild(1));
    } else if (exp.type() == ExpressionType.QUOTIENT) {
	return true;
    } else if (exp.type() == ExpressionType.SUM) {
	for (final Expression o : ((Sum) exp).children()) {
	    if (o.type() == ExpressionType.QUOTIENT) {
		return true;
	    }
	}
	return false;
    } else {
	return false;
    }
	}

	public static ClearFractionsStep tryCreate(Equation equation,
			Variable variable, Evaluator evaluator) {
		final Expression lhs = equation.left();
		final Expression rhs = equation.right();
		// Proceeds when the left side has a fraction, or the variable sits inside an absolute
		// value or root on the right, provided the right side is not a sum that starts with a
		// fraction.
		if( ( containsFraction( lhs ) || EquationStepBase.isInsideAbsOrRoot(rhs, variable) )
				&& !hasFractionSum( rhs ) ){
				
		
		final ArrayList<Step> steps = new ArrayList<Step>();
		try {
			Step s = CombineFractions.create(equation,variable);
			if( s == null ) {
				return null;
				}
			steps.add(s);
			Equation e2 = (Equation)s.advance();

			final Step[] subSteps = new Step[2];
			// Each side is handled separately: a side that was a sum or parenthesised and became a
			// product after combining is expanded, and any other side is evaluated; a null on
			// either side aborts.
			for (int i = 0; i < 2; i++) {
				final Expression cChild = equation.getChild(i);
				final Expression eChild = e2.getChild(i);
				if (eChild.type() == ExpressionType.PRODUCT
					&& (cChild.type() == ExpressionType.PARENTHESES || cChild
							.type() == ExpressionType.SUM)) {
					subSteps[i] = ExpandTerm
							.tryExpand((Product) eChild, evaluator);
				} else {
					subSteps[i] = evaluator.evaluate(eChild);
				}
				if (subSteps[i] == null) {
				    return null;
				}
			}
			s = new SimplifyStep(e2, subSteps);
			steps.add(s);
			e2 = (Equation) s.advance();
			
			// The evaluator belongs to the caller, so its mode is saved here and put back before
			// each return in the block below.
			final int currMode = evaluator.getMode();
			evaluator.setMode(1);
			//simplify at most 30 times while fractions remain
			int i = 0;
			while (i++ < 30 && containsFraction(e2)) {
			    s = SimplifyStep.create(e2, evaluator, true);
			    if (s == null) {
				evaluator.setMode(currMode);
				return null;
			    }
			    steps.add(s);
			    e2 = (Equation) s.advance();
			}
			// The counter test short-circuits the fraction check, so i ends at 31 exactly when
			// thirty passes ran, even if the last pass removed the fractions; an earlier exit
			// leaves it at 30 or less.
			if (i == 31) {
			    evaluator.setMode(currMode);
			    return null;
			}
			evaluator.setMode(currMode);
			
			//now if we still have a quotient with variable in numerator abort
			if( e2.isFractional() ) {
				final Quotient t = (Quotient)e2.findFirst(ExpressionType.QUOTIENT);
				if( t != null && t.getNumerator().contains(ExpressionType.VARIABLE)){
					return null;
					}
				}
			
			

			return new ClearFractionsStep(equation, steps
					.toArray(new Step[0]));
		} catch (final StepException e) {
			return null;
		}

		}
		return null;
		}

	public ClearFractionsStep tryApply(StepContext c) throws InvalidInputException {
	    final Expression exp = c.getExpression();
	    if (exp.type() != ExpressionType.EQUATION) {
		return null;
	    }

	    return tryCreate((Equation) exp, c.getVariable(), c.getEvaluator());
	}

	@Override
	public Step apply(StepContext c) throws InvalidInputException {
	    return tryApply(c);
	}

	/**
	 * Shows the equation that was first given to this step, framed by the two translated phrases.
	 */
	@Override
	public StatementText describe() {
	    final StatementText s = new StatementText();
	    s.appendTranslated("Get rid of the fractions in", false, true);
	    s.appendExpression(firstInput);
	    s
		    .appendTranslated(
			    "by multiplying both sides by the lowest common denominator",
			    true, false);
	    return s;
	}

}
