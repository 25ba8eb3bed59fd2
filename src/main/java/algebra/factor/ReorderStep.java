/*
 * Sorts a sum's terms by descending degree with a bubble sort on sum.copy() and offers the sorted
 * sum as the step's result. reorder returns null when no swap was needed, so an already ordered
 * sum produces no step.
 */
package algebra.factor;

import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Sum;

/**
 * Reorder the terms of a sum so the highest order terms come first
 *
 */
public class ReorderStep extends BaseStep implements StepFactory{

	private Sum reordered;

	public ReorderStep() {
	}

	private ReorderStep(Sum input, Sum result) {
		super(input);
		reordered = result;
	}
	
	//bubble sort the terms of a sum by descending degree

	public static ReorderStep reorder(Sum sum) {
		boolean mustReorder = false;
		Sum sumToReorder = (Sum) sum.copy();
		int termCount = sum.getTermCount();
		boolean isRearranged = false;
		while(!isRearranged)
		{
			int biggestSeenOrder = 0;
			for (int i = 0; i < termCount - 1 ; i++) {
				
				Expression nextterm = sumToReorder.getTerm(i);
				// The strict less-than leaves terms of equal degree in their current order.
				if(nextterm.getDegree() < sumToReorder.getTerm(i + 1).getDegree()) {
					sumToReorder.setTerm(i,sumToReorder.getTerm(i + 1));
					sumToReorder.setTerm(i + 1,nextterm);
					biggestSeenOrder = i + 1;
					mustReorder = true;
				}
			}
			// The next pass stops where the last swap happened, and a pass with no swaps sets the
			// bound to 0, which ends the loop. For x, x³, 1 the first pass gives x³, x, 1 with
			// bound 1, and sorting stops.
			termCount = biggestSeenOrder;
			//terms past the last swap are already in order
			isRearranged = termCount <= 1;
		}

		if (!mustReorder)
			return null;

		return new ReorderStep(sum, sumToReorder);
	}

	@Override
	public Expression computeResult()
	{
		return reordered;
	}
	
	public ReorderStep applyTo(StepContext context)
	{
		Expression e = context.getExpression();
		if(e.getType()!= ExpressionType.SUM)
			return null;
		return reorder((Sum)e);
	}

	@Override
	public Step apply(StepContext context) { return applyTo(context); }

	@Override
	public StatementText describe()
	{
		StatementText res = new StatementText();
		res.appendTranslated("Reorder", false, true);
		res.appendExpression(operands[0]);
		res.appendTranslated("so highest order terms are first", true, false);
		return res;
	}

}
