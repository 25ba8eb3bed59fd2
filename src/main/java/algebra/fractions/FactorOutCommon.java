/*
 * Composite step that pulls a shared factor out of both the numerator and denominator of a
 * quotient. The constructor asks Simplifier.matchPair for the factor pair and creates one
 * FactorOutFactor sub-step per side. computeResult advances both sub-steps in order and rebuilds a
 * quotient from their outputs.
 */
package algebra.fractions;

import math.base.StatementText;
import math.expr.Expression;
import math.expr.Quotient;
import app.model.CompositeStep;
import app.model.Step;
import app.model.StepException;
import algebra.factor.FactorOutFactor;
import algebra.solver.Simplifier;

class FactorOutCommon extends CompositeStep {
    private final Expression factor;

    protected FactorOutCommon(Quotient q) {
        super(q, new Step[2]);
        Expression[] result = Simplifier.matchPair(q.getNumerator(), q.getDenominator());
        this.factor = result[0];
        // When matchPair gives no second factor, the denominator is factored by the same
        // expression as the numerator.
        if (result[1] == null) {
            result[1] = result[0];
        }
        super.subSteps[0] = new FactorOutFactor(q.getNumerator(), result[0]);
        super.subSteps[1] = new FactorOutFactor(q.getDenominator(), result[1]);
    }

    @Override
    public Expression computeResult() throws StepException {
        Expression nExpr = this.subSteps[0].advance();
        Expression dExpr = this.subSteps[1].advance();
        Quotient q = new Quotient(nExpr, dExpr);
        // The rebuilt quotient takes the sign of the whole input expression, not the signs of its
        // sides.
        q.setNegative(this.expression.isNegative());
        return q;
    }

    @Override
    public StatementText describe() {
        StatementText txt = new StatementText();
        txt.appendTranslated("Factor out", false, true);
        txt.appendExpression(this.factor);
        txt.appendTranslated("from the top and bottom of the fraction", true, false);
        return txt;
    }
}
