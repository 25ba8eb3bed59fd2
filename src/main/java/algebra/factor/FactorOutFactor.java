/*
 * Turns a sum into the product of a common factor and what remains. create acts only in the
 * evaluator's alternate setting and on sums that Simplifier deems non-trivial, and asks
 * Simplifier.combineSum for the factor. computeResult then divides the whole sum by that factor
 * and multiplies it back in front. The sum is kept both as the step's input and in its own field,
 * used for the division and the description.
 */
package algebra.factor;

import app.solve.Evaluator;
import app.solve.Factorable;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Parentheses;
import math.expr.Product;
import math.expr.Sum;
import algebra.solver.ExpressionDivision;
import algebra.solver.Simplifier;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;

public class FactorOutFactor extends BaseStep implements Factorable, StepFactory {
    private Expression sum;
    private Expression commonFactor;

    public FactorOutFactor() {
    }

    public FactorOutFactor(Expression sum, Expression factor) {
        super(sum);
        this.sum = sum;
        this.commonFactor = factor;
    }

    public static FactorOutFactor create (Sum input, Evaluator ev) {
        if (!ev.isAlternate() || !Simplifier.isNonTrivialSum(input)) {
            return null;
        }
        Expression factor = Simplifier.combineSum(input);
        if (factor != null) {
            return new FactorOutFactor(input, factor);
        }
        return null;
    }

    @Override
    public Expression computeResult() {
        return buildProduct();
    }

    public Product buildProduct() {
        // Divides the entire sum by the common factor in one call; 2x + 4 with factor 2 becomes 2
        // * (x + 2) if the division returns x + 2.
        Expression out2 = ExpressionDivision.divideExpressions(sum, commonFactor);
        Expression oo2;
        // A quotient that is a sum gets parentheses, so the product shows the factor times a
        // bracketed sum.
        if (out2.getType() == ExpressionType.SUM) {
            oo2 = new Parentheses(out2);
        } else {
            oo2 = out2;
        }
        return new Product(commonFactor.copy(), oo2);
    }

    public FactorOutFactor applyTo(StepContext ctxt) {
        Expression input = ctxt.getExpression();
        if (input.getType() != ExpressionType.SUM) {
            return null;
        }
        return create((Sum)input, ctxt.getEvaluator());
    }

    @Override
    public Step apply(StepContext ctxt) {
        return applyTo(ctxt);
    }

    @Override
    public StatementText describe() {
        StatementText output = new StatementText();
        output.appendTranslated("Factor out", false, true);
        output.appendExpression(commonFactor);
        output.appendTranslated("from", true, true);
        output.appendExpression(sum);
        return output;
    }
}
