/*
 * Gathers the results of its child steps and multiplies them: several results become a product,
 * one result stands alone, and none becomes 1.
 */
package app.model;

import math.base.StatementText;
import math.expr.Expression;
import math.expr.IntegerConstant;
import math.expr.Product;

class RootProductPart extends CompositeStep
{
	RootProductPart(Expression expr, Step[] steps)
	{
		super(expr, steps);
		
		getCopy().setLocked(false);
	}
	
	@Override
	protected Expression computeResult() throws StepException
	{
		Expression result;
		Expression[] rootOperands = collectOperands();
		
		if (rootOperands.length > 1)
		{
			result = new Product(rootOperands);
		}
		else if (rootOperands.length == 1)
		{
			// replace result with first operand and continue with its step
			result = rootOperands[0];
			// The lone operand takes this step's place, so the walk carries on into that operand's
			// own step.
			nextStep = rootOperands[0].getStep();
			result.setStep(this);
		}
		else
		{
			// replace result with 1
			result = new IntegerConstant(1);
		}
		
		// The new expression inherits this step's hidden flag.
		result.setHidden(this.hidden);
		
		return result;
	}
	
	@Override
	public StatementText describe()
	{
		return null;
	}
}
