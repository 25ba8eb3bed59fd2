/*
 * Gives a strategy its expression and evaluator; withExpression derives a new context, and solver
 * calls may throw InvalidInputException.
 */
package app.solve;

import math.expr.Expression;
import math.expr.Variable;
import app.model.Step;

public interface StepContext {
	StepContext withExpression(Expression e);
	Expression getExpression();
	Evaluator getEvaluator();
	Step solveFor(Expression e) throws InvalidInputException;
	Variable getVariable() throws InvalidInputException;
}
