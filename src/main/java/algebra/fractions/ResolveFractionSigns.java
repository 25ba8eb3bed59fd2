/*
 * Moves the signs of a quotient's numerator and denominator onto the quotient itself. tryCreate
 * applies only when at least one side is negative and neither side is a numeric zero.
 * computeResult works on a copy, so the input expression is not changed.
 */
package algebra.fractions;

import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Quotient;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;

public class ResolveFractionSigns extends BaseStep implements StepFactory {
    public ResolveFractionSigns() {
    }

    private ResolveFractionSigns(Quotient expression) {
        super(expression);
    }

    public static ResolveFractionSigns tryCreate(Quotient q) {
        ResolveFractionSigns s;
        // A numeric zero on either side rejects the step even when a sign is present, for example
        // -0/x.
        if (!q.getNumerator().isNegative() && !q.getDenominator().isNegative()
                || q.getNumerator().isNumeric() && q.getNumerator().floatValue() == 0.0F
                || q.getDenominator().isNumeric() && q.getDenominator().floatValue() == 0.0F) {
            s = null;
        } else {
            s = new ResolveFractionSigns(q);
        }

        return s;
    }

    @Override
    public Expression computeResult() {
        Quotient op = (Quotient)this.operands[0].copy();
        // Flips the quotient only when exactly one side is negative. (-a)/b becomes -(a/b),
        // (-a)/(-b) becomes a/b, and -((-a)/b) becomes a/b.
        op.negateIf(op.getNumerator().isNegative() ^ op.getDenominator().isNegative());
        // Both sides are cleared after the flip because their signs have been folded into the
        // quotient.
        op.getNumerator().setNegative(false);
        op.getDenominator().setNegative(false);
        return op;
    }

    public ResolveFractionSigns fromAction(StepContext ctx) {
        Expression expr = ctx.getExpression();
        ResolveFractionSigns solver = null;
        if (expr.getType() == ExpressionType.QUOTIENT) {
            solver = ResolveFractionSigns.tryCreate((Quotient)expr);
        }

        return solver;
    }

    @Override
    public Step apply(StepContext ctx) {
        return this.fromAction(ctx);
    }

    @Override
    public StatementText describe() {
        StatementText cmt = new StatementText();
        cmt.appendTranslated("Resolve signs on fraction", false, true);
        cmt.appendExpression(this.operands[0]);
        return cmt;
    }
}
