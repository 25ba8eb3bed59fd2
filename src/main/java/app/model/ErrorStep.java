package app.model;

import math.base.StatementText;
import math.expr.Expression;

/**
 * Solver with Error
 * This class is made for errors solving form the solver.
 */
public class ErrorStep extends BaseStep {
    /**
     * Given at construction and raised as the exception message whenever the result is computed.
     */
    private String message;

    /**
     * Solver with Error Constructor.
     *
     * @param expression input by user
     * @param message    error message
     */
    public ErrorStep(Expression expression, String message) {
        // The expression that caused the error is kept as operands[0].
        super(expression);
        this.message = message;
    }

    /**
     * Solver step with error message.
     *
     * @return never returns normally
     * @throws StepException always, carrying the error message
     */
    @Override
    public Expression computeResult() throws StepException {
        // Throw an exception with given mesg
        throw new StepException(message);
    }

    /**
     * Describe text statement for user
     *
     * @return null, this step has no description
     */
    @Override
    public StatementText describe() {
        // No text; callers of describe receive null for this step.
        return null;
    }
}
