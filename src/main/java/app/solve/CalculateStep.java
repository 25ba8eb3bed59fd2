/*
 * Groups a chain of steps computed from one expression into one composite step, keeping the
 * StepSequence that built it, and describes itself as calculating its first input.
 */
package app.solve;

import math.base.StatementText;
import app.model.CompositeStep2;
import app.model.Step;
import math.expr.Expression;

class CalculateStep extends CompositeStep2 {

    CalculateStep(StepSequence sequence, Expression x, Step[] steps)
    {
        super(x, steps);
        this.sequence = sequence;
    }

    final StepSequence sequence;

    @Override
    public StatementText describe() {

        StatementText t = new StatementText();
        t.appendTranslated("Calculate", false, true);
        t.appendExpression(this.firstInput);
        return t;
    }
}
