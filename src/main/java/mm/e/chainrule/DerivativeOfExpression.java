package mm.e.chainrule;

import java.util.ArrayList;

import math.base.StatementText;
import math.expr.Differentiation;
import math.expr.Expression;
import math.expr.ExpressionType;
import app.solve.Evaluator;
import app.solve.StepContext;
import app.model.CompositeStep2;
import app.model.Step;
import app.model.StepFactory;

/** Step that takes the derivative of a Differentiation expression.
 * It is used when a 2nd or higher order derivative is found and
 * reduces the order by one with each step in the chain.
 */
public class DerivativeOfExpression extends CompositeStep2 implements StepFactory {

	// guards against re-entering while the steps of the first derivative are collected
	public static boolean inProgress = false;
	/**  
	 * @param origSource the input for the step
	 * @param steps steps that brings this step to be done
	 */
	private DerivativeOfExpression(Differentiation origSource, Step[] steps) {
		super(origSource, steps);
	}

	public static synchronized Step create(Differentiation origSource, Evaluator evaluator) {
		
		Step theResult = null;
	
		// Order 1 is left to other rules; any other order, including 0, enters. inProgress is
		// static, so one flag is shared by every instance and thread.
		if (!inProgress && origSource.getOrder() != 1) {
			
			int numSteps = origSource.getOrder();  
			// Set while the first derivative's steps are collected, so nested higher-order
			// Differentiations met during that run are not expanded again here.
			inProgress = true;
			// results[0] must hold the resulting Expression and results[1] an ArrayList of Step,
			// as the casts below require.
			Object[] results;
			try {
				results = evaluator.collectSteps(origSource, Evaluator.maxSteps);
			} finally {
				inProgress = false;
			}
			if (results != null) {
				// Differentiate the result for the remaining orders
				DerivativeReturnRule returnStep = 
						new DerivativeReturnRule(origSource.getVariable(),
								(Expression) results[0], --numSteps); 
		    	((ArrayList<Step>) results[1]).add(returnStep);  // Append to the collected steps
				// For order 3 the collected steps find the first derivative, and the appended
				// return step carries order 2 for the rest.
				theResult = new DerivativeOfExpression((Differentiation) origSource, 
						(Step[]) (((ArrayList<Step>) results[1]).toArray(new Step[0] )));
			}
		}
		return theResult;
	}

	@Override
	public Step apply(StepContext context) {
		Step result = null;
		Expression source = context.getExpression();
		if (source.getType() == ExpressionType.DIFFERENTATION)
			result = create((Differentiation) source, context.getEvaluator());
		return result;
	}
	

	@Override
	public StatementText describe() {
		StatementText result = new StatementText();

		result.appendTranslated("Find the derivative of", false, true);
		result.appendExpression(((Differentiation) inputs[0]).getExpression());
		return result;
	}




}
