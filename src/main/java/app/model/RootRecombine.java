/*
 * Rebuilds the nth root over the factors that stay under the radical, keeping the original index.
 */
package app.model;

import math.base.StatementText;
import math.expr.Expression;
import math.expr.Product;
import math.expr.Root;

class RootRecombine extends CompositeStep
{
	RootRecombine(Root root, Step[] steps)
	{
		super(root, steps);
	}
	
	@Override
	public Expression computeResult() throws StepException
	{
		Expression[] ops = collectOperands();
		Expression base;
		
		if (ops.length > 1)
		{
			base = new Product(ops);
		}
		else
		{
			// only one non-perfect root
			base = ops[0];
		}
		
		base.setHidden(this.hidden);
		
		// Uses the index of the root this step was built on.
		return new Root(base, ((Root)expression).getIndex());
	}
	
	@Override
	public StatementText describe()
	{
		return null;
	}
}
