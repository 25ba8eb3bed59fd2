/*
 * Runs a root-extraction step and then a second step that simplifies what it produced, as one
 * composite step. createPullRule advances the extractor first to get its output. If that output is
 * still a root, it asks RootSimplifier again; otherwise it asks for a general simplification. The
 * composite is made only when that follow-up exists.
 */
package app.model;

import app.solve.Evaluator;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Root;

class PerfectRootPull extends CompositeStep2
{
	public PerfectRootPull(Root root, RootSimplifier rootRule, Step simplifyPerfectRootRule)
	{
		super(root, new Step[2]);
		
		subSteps[0] = rootRule;
		subSteps[1] = simplifyPerfectRootRule;
	}
	
	public static PerfectRootPull createPullRule(Root root, RootSimplifier extractRule, Evaluator evalContext)
	{
		// follow the extract rule, then simplify its result
		
		Step simplifyPerfectPowerRule = null;
		
		try
		{
			// Advancing here computes the extractor's result so that the follow-up step can be
			// chosen from it.
			Expression pulledRootExpr = extractRule.advance();
			
			if (pulledRootExpr.getType() == ExpressionType.ROOT)
			{
				// check if extracted root is perfect power
				simplifyPerfectPowerRule = RootSimplifier.createSimplifier((Root)pulledRootExpr, evalContext);
			}
			else
			{
				// look for other simplifications
				simplifyPerfectPowerRule = SimplifyStep.create(pulledRootExpr, evalContext, false);
			}
			
			// With no follow-up simplification, no composite is made; a StepException also yields
			// null.
			return simplifyPerfectPowerRule == null ? null : new PerfectRootPull(root, extractRule, simplifyPerfectPowerRule);
		}
		catch (StepException e)
		{
			return null;
		}
	}
	
	@Override
	public StatementText describe()
	{
		StatementText s = new StatementText();
		
		s.appendTranslated("Pull perfect roots out of", false, true);
		s.appendExpression(firstInput);
		
		return s;
	}
}
