package app.model;

import app.solve.InvalidInputException;
import app.solve.StepContext;

/**
 * Step factory with a single application method.
 *
 */
public interface StepFactory {
	
	/**
	 * Attempt to apply a resolution step to the given expression. If the expression cannot be simplified in this way,
	 * returned null.  If apply is successful, create and return appropriate Step object.
	 * @param context StepContext that contains expression to apply this step to 
	 * @return step based on applied factory type or null if factory cannot be applied to expression
	 * @throws InvalidInputException
	 */
	Step apply(StepContext context) throws InvalidInputException;
}
