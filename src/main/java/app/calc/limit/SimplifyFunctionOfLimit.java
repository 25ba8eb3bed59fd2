/*
 * Evaluates a limit in two phases. First it simplifies the expression under the limit with the
 * evaluator; then it puts that expression back under the limit and evaluates the whole limit for
 * up to 50 more steps. The result is accepted only if the limit value can be substituted into what
 * is left. Two static fields shared by all instances guard the process: inProgress refuses calls
 * while one runs, and seen records intermediate expressions so that a later call on one of them is
 * refused. The collected steps become a single composite step.
 */
package app.calc.limit;

import java.util.ArrayList;

import math.base.StatementText;
import app.schedule.Chained;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.expr.LimitExpression;
import math.expr.Expression;
import app.model.CarryDownStep;
import app.model.CompositeStep2;
import app.model.Step;
import app.model.StepFactory;
import algebra.fractions.RationalizeDenominator;
import mm.rules.trig.TrigSubstitution;
import algebra.solver.ExpressionUtil;

//rule to evaluate a limit
public class SimplifyFunctionOfLimit extends CompositeStep2 implements Chained, StepFactory
{
	/**
	 * Set for the length of a trySimplify call and reset on every return path after the cycle
	 * check.
	 */
	public static boolean inProgress = false;
	/**
	 * Intermediate expressions, compared by toString. The list is cleared when a call passes the
	 * cycle check and again on success, but it is kept after a failure.
	 */
	public static ArrayList seen = new ArrayList();

	public SimplifyFunctionOfLimit()
	{

	}

	private SimplifyFunctionOfLimit(Expression input, Step[] innerSteps)
	{
		super(input, innerSteps);
	}

	public static SimplifyFunctionOfLimit trySimplify(Expression func, Evaluator context)
	{
		ArrayList steps = new ArrayList();
		if( !inProgress )
		{
			// limitVar starts as child 1, the expression under the limit; child 0 is the limit
			// value, passed to ReturnLimit below.
			Expression limitVar = func.getChild(1);

			// ensure there is no cyclic recursion

			for( int i = 0; i < seen.size(); i++ )
			{
				if( func.toString().equals(((Expression) seen.get(i)).toString())
						|| limitVar.toString().equals(((Expression) seen.get(i)).toString()) )
				{
					return null;
				}
			}

			seen.clear();
			inProgress = true;

			// Mode 3 turns this rule off.
			if( context.getMode() == 3 )
			{
				inProgress = false;
				return null;
			}

			// Saved so that the exception path can put SimplifyLimit's guard back to its value on
			// entry.
			boolean isInProgressWhenCalled = SimplifyLimit.inProgress;

			try
			{

				Step step;
				// Simplifies the inner expression until the evaluator has nothing left or offers
				// only a carry-down or a step involving RationalizeDenominator; such a stopping
				// step is not recorded.
				while( (step = context.evaluate(limitVar)) != null )
				{
					if( step instanceof CarryDownStep ||
						ExpressionUtil.containsFunctionType(step, RationalizeDenominator.class))
					{
						break;
					}
					limitVar = step.getResult();
					steps.add(step);
					seen.add(limitVar);
				}

				// Nothing changed under the limit, so the rule does not apply.
				if( steps.size() == 0 )
				{
					inProgress = false;
					return null;
				}

				// The simplified expression goes back under the limit with the original variable,
				// limit value and sign.
				step = new ReturnLimit(((LimitExpression) func).getVariable(), func.getChild(0), limitVar, func.isNegative());
				limitVar = step.getResult();
				seen.add(limitVar);
				steps.add(step);

				int state = 0;
				while( state < 50
						&& ((step = context.evaluate(limitVar)) != null && !(step instanceof CarryDownStep)) )
				{
					// A limit operation arriving after any recorded step that used a trig
					// substitution aborts the attempt.
					if( step instanceof LimitOperation )
					{
						for( int i = 0; i < steps.size(); i++ )
						{
							if( ExpressionUtil.containsFunctionType((Step) steps.get(i), TrigSubstitution.class) )
							{
								inProgress = false;
								return null;
							}
						}
					}
					limitVar = step.getResult();
					seen.add(limitVar);
					steps.add(step);
					state++;
				}

				// If a limit remains, its value must be substitutable into its inner expression;
				// otherwise the original limit value must be substitutable into the result.
				if( limitVar instanceof LimitExpression )
				{
					if( !LimitExpression.canSubstitute(limitVar.getChild(1).copy(), limitVar.getChild(0).copy()) )
					{
						inProgress = false;
						return null;
					}
				} else
				{
					if( !LimitExpression.canSubstitute(limitVar.copy(), func.getChild(0).copy()) )
					{
						inProgress = false;
						return null;
					}
				}
				seen.clear();
				inProgress = false;
				
				return new SimplifyFunctionOfLimit(func, (Step[]) steps.toArray(new Step[steps.size()]));
			} catch( Exception ex )
			{
				ex.printStackTrace();
				SimplifyLimit.inProgress = isInProgressWhenCalled;
				inProgress = false;
				return null;
			}

		}
		return null;
	}

	public SimplifyFunctionOfLimit simplify(StepContext context)
	{

		Expression func = context.getExpression();

		return trySimplify(func, context.getEvaluator());
	}

	@Override
	public Step apply( StepContext context)
	{
		return simplify(context);
	}

	@Override
	public StatementText describe()
	{
		StatementText text = new StatementText();
		text.appendTranslated("SimplifyFunctionOfLimit", false, true);
		// Shows the expression under the limit.
		text.appendExpression(firstInput.getChild(1));
		return text;
	}

}
