/*
 * Groups an ordered chain of limit steps into one composite step over the given input, described
 * by the exponential-limits text followed by a fixed marker.
 */
package app.calc.limit;

import app.model.CompositeStep2;
import app.model.Step;
import math.base.StatementText;
import math.expr.Expression;

class MultiStepLimitOp extends CompositeStep2 {

    public MultiStepLimitOp(Expression inputs, Step[] children) {
        super(inputs, children);      
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        text.appendTranslated("ExponentialLimitsOp", false, false);

        text.appendText("MultiStepOp");
        return text;
    }

}
