/*
 * Step that SimplifySum records when it skips a zero or plus-minus-zero term; it holds only that
 * term and a fixed translated description.
 */
package algebra.factor;

import math.base.StatementText;
import math.expr.Expression;
import app.model.ExpressionStep;

class DropZeroTerm extends ExpressionStep {
    public DropZeroTerm(Expression before) {
        super(before);
    }

    @Override
    public StatementText describe() {
        StatementText output = new StatementText();
        output.appendTranslated("Drop zero term", false, false);
        return output;
    }
}
