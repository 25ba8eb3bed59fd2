/*
 * Contract for a step: yield the next expression, describe itself.
 */
package app.solve;

import math.base.StatementText;
import math.expr.Expression;
import app.model.StepException;

public interface Step {

	public Expression advance() throws StepException;

	public StatementText describe();

}
