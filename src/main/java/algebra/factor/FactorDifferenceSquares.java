/*
 * Recognises a two-term sum with one negative and one positive term, takes the square root of each
 * term's magnitude, and rewrites the sum as (a + b)(a - b). The solver reaches it through apply,
 * which passes the context's expression to applyTo. applyTo rejects anything but a sum and hands
 * it to create, which returns a configured step or null. computeResult then builds the product
 * from the two stored roots.
 */
package algebra.factor;

import app.solve.Factorable;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.NumericConstant;
import math.expr.Product;
import math.expr.Sum;
import app.model.BaseStep;
import app.model.RootSimplifier;
import app.model.Step;
import app.model.StepFactory;

//
// Matches a difference of two squares
//
public class FactorDifferenceSquares extends BaseStep implements Factorable, StepFactory {

    /**
     * Square root of the negative term's magnitude; plusPart is the root of the positive term.
     */
    private Expression minusPart;
    private Expression plusPart;

    public FactorDifferenceSquares() {
    }

    private FactorDifferenceSquares(Expression input, Expression plusPart, Expression minusPart) {
        super(input);
        this.plusPart = plusPart;
        this.minusPart = minusPart;
    }

    //
    // Determine if this sum matches a difference of two squares.
    //
    public static FactorDifferenceSquares create(Sum sum) {
        // Only exactly two terms can form a difference; e.g. x^2 - 4 gives plusPart x and
        // minusPart 2 if the root simplifier returns those.
        if (sum.getOperandCount() != 2) {
            return null;
        }
        if (sum.getOperand(0) instanceof NumericConstant &&
            sum.getOperand(1) instanceof NumericConstant) {
            // Two plain numbers are not factored here
            return null;
        }
        Expression minusPart = null;
        Expression plusPart = null;
        for (int i = 0; i < 2; i++) {
            Expression e = sum.getOperand(i);
            Expression rooted = RootSimplifier.simplifyNthRoot(e.copy().setNegative(false), 2, FactorDifferenceSquares.class.toString());
            if (e.isNegative()) {
                minusPart = rooted;
            } else {
                plusPart = rooted;
            }
        }
        // When both terms have the same sign, one part stays null, so there is no difference to
        // factor.
        if (plusPart == null || minusPart == null) {
            return null;
        }
        return new FactorDifferenceSquares(sum, plusPart, minusPart);
    }

    /**
     * The first factor reuses the stored roots and the second uses copies, so the two factors
     * share no expression objects.
     */
    @Override
    public Expression computeResult() {
        // (a + b) * (a - b)
        return new Product(new Sum(plusPart, minusPart), new Sum(plusPart.copy(), minusPart.copy().setNegative(true)));
    }

    public FactorDifferenceSquares applyTo(StepContext ctxt) {
        Expression input = ctxt.getExpression();
        if (input.getType() != ExpressionType.SUM) {
            return null;
        }
        return create((Sum)input);
    }

    @Override
    public Step apply(StepContext ctxt) {
        return applyTo(ctxt);
    }

    @Override
    public StatementText describe() {
        StatementText output = new StatementText();
        output.appendTranslated("Factor difference of two squares", false, true);
        output.appendExpression(operands[0]);
        return output;
    }
}
