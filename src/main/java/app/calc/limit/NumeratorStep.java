/*
 * Reuses RootSumLimitRule's multiplying out for a numerator and changes only the caption: describe
 * gives the translated words "Calculate" and "numerator" followed by operands[0].
 */
package app.calc.limit;

import math.base.StatementText;
import math.expr.Expression;

/**
 * Simplifies the numerator after DeRationalizeProductOp has multiplied top and bottom by the
 * conjugate: the product of the root factor and its conjugate is multiplied out the same way
 * RootSumLimitRule does it for a denominator, so (√x - 1)(√x + 1) becomes (√x)² - 1².
 */
public class NumeratorStep extends RootSumLimitRule {

    /**
     * @param numerator the distributed numerator, a product holding the root factor and its
     *                  conjugate, optionally with further factors
     */
    public NumeratorStep(Expression numerator) {
        // The numerator goes to RootSumLimitRule unchanged; the step's work is done there.
        super(numerator);
    }

    @Override
    public StatementText describe() {
        StatementText t = new StatementText();
        t.appendTranslated("Calculate", false, true);
        t.appendTranslated("numerator", false, true);
        t.appendExpression(operands[0]);
        return t;
    }
}
