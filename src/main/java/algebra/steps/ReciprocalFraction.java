package algebra.steps;

import math.expr.Expression;
import math.expr.Power;
import math.expr.Quotient;
import algebra.fractions.MoveExponent;

/**
 * @ft.en ReciprocalFraction step.
 * Turns a quotient raised to a power into its reciprocal raised to
 * the negated power.
 * Expects a raised quotient; validity must be checked by the caller.
 */
public class ReciprocalFraction extends MoveExponent {
    public ReciprocalFraction(Expression eq) {
        super(eq);
    }

    @Override
    public Expression computeResult() {
        // Swaps numerator and denominator and keeps the quotient's sign, then negates a copy of
        // the exponent and keeps the power's sign. For example, (2/3)^4 becomes (3/2)^-4.
        Quotient inner = (Quotient) ((Power) operands[0]).getBase();
        Quotient newBase = (Quotient) new Quotient(inner.getOperand(1),
                inner.getOperand(0)).withNegative(inner.isNegative());
        Power newExpr = (Power) new Power(newBase,
                ((Power) operands[0]).getExponent().copy().negate())
                .withNegative(operands[0].isNegative());

        // Condense to simplest form
        newExpr.setOperand(0, newExpr.getBase().simplify());
        return newExpr;
    }
}
