package app.model;

import math.base.StatementText;
import math.expr.Expression;

/**
 * Cancel Method
 * This class manages the process for cancellation in the expression construction.
 */
public class CancelStep extends ExpressionStep {
    /**
     * Cancel Step Constructor
     * Set operand of expression step between two expressions.
     *
     * @param numerator   of cancellation expression
     * @param denominator of cancellation expression
     */
    public CancelStep(Expression numerator, Expression denominator) {
        // describe prints operands[0] before operands[1], so the numerator-then-denominator order
        // is fixed.
        super(new Expression[2]);  //Running for 2 parts of operands.
        operands[0] = numerator;
        operands[1] = denominator;
    }

    /**
     * Describe expression with plain text for user
     *
     * @return text of description
     */
    @Override
    public StatementText describe() {
        StatementText result = new StatementText();
        result.appendTranslated("Cancel", false, true);
        result.appendExpression(operands[0]); //Cancel operand 1
        result.appendTranslated("with", true, true);
        result.appendExpression(operands[1]); //Cancel with operand 2
        return result;
    }
}
