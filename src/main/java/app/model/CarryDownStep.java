package app.model;

import math.base.StatementText;
import math.expr.Expression;

/**
 * Carry Down
 * Carries an expression down to the next line of the solution.
 */
public class CarryDownStep extends BaseStep {
    /**
     * Carry down Step Constructor.
     *
     * @param expression involving methods and numbers
     */
    public CarryDownStep(Expression expression) {
        super(expression);
    }

    /**
     * Computation of result
     *
     * @return copy of the expression, negated when hidden is set
     */
    @Override
    public Expression computeResult() {
        // The operand is copied, so negating the result never changes the original expression.
        Expression result = operands[0].copy();
        if (hidden) {
            result.negate();
        }
        return result;
    }

    /**
     * @return always false
     */
    @Override
    public boolean isReversible() {
        // A carry-down alone never makes a surrounding step count as a change.
        return false;
    }

    /**
     * Print Statement for how to solve the part.
     *
     * @return plain text of how it leads whole problem solution
     */
    @Override
    public StatementText describe() {
        StatementText result = new StatementText();
        result.appendTranslated("Carry down the", false, true);
        result.appendExpression(operands[0]);
        return result;
    }
}
