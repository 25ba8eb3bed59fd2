/*
 * Gives the text for carrying a side of a simplified quotient down unchanged. describe returns a
 * message only when no sub-steps were given, naming the numerator or denominator by the
 * constructor flag; otherwise it returns null.
 */
package algebra.fractions;

import math.base.StatementText;
import math.expr.Expression;
import app.model.Step;
import app.rules.algebra.ProductSimplifier;

class CarryDownOne extends ProductSimplifier {
    /**
     * True for the numerator side and false for the denominator; it only picks the word used in
     * describe.
     */
    private final boolean isNumerator;

    CarryDownOne(Expression base, Step[] subSteps, boolean isNumerator) {
        super(base, subSteps);
        this.isNumerator = isNumerator;
    }

    @Override
    public StatementText describe() {
        StatementText commentary = null;
        if (this.subSteps.length == 0) {
            commentary = new StatementText();
            commentary.appendTranslated("Carry down a one for the", false, true);
            if (this.isNumerator) {
                commentary.appendTranslated("numerator", false, false);
            } else {
                commentary.appendTranslated("denominator", false, false);
            }
        }
        return commentary;
    }
}
