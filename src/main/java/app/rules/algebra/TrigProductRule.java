/*
 * Applies the product-to-sum identities to a product of exactly two sine or cosine factors whose
 * arguments are not equivalent. create accepts a product only while the static enabled flag is
 * false and it passes isSinCosProduct, and then sets SinCosProductRule.skipTrigForms.
 * computeResult chooses one of four identities from the factor types, builds the sum of two sines
 * or cosines, divides it by 2 and gives the quotient the product's sign. describe shows the
 * identity for the same four cases as text.
 */
package app.rules.algebra;

import algebra.factor.SinCosProductRule;
import algebra.solver.ExpressionCompare;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Sum;
import math.expr.trig.Cosine;
import math.expr.trig.Sine;

/**
 * Rewrites a product of two sines/cosines as a sum divided by two.
 */
public class TrigProductRule extends BaseStep implements StepFactory {

    public static boolean enabled = true;

    public TrigProductRule(Product e) {
        super(e);
    }

    /**
     * Equivalent arguments are excluded, so sin(x)*cos(x) does not match while sin(x)*cos(y) does.
     */
    public static boolean isSinCosProduct(Product prod) {
        return prod.size() == 2 &&
                // two sine/cosine factors whose arguments are not equivalent
                (prod.getChild(0).getType() == ExpressionType.SINUS || prod.getChild(0).getType() == ExpressionType.COSINUS) &&
                (prod.getChild(1).getType() == ExpressionType.SINUS || prod.getChild(1).getType() == ExpressionType.COSINUS) &&
                        !ExpressionCompare.isEquivalent(prod.getChild(0).getChild(0), prod.getChild(1).getChild(0));
    }

    /**
     * The Evaluator argument is accepted but not read; matching relies on the static enabled flag
     * and the factor types.
     */
    public static TrigProductRule create(Product e, Evaluator ev) {
        TrigProductRule st = null;
        if (!enabled) {
            if (isSinCosProduct(e)) {
                SinCosProductRule.skipTrigForms = true;
                st = new TrigProductRule(e);
            }
        }
        return st;
    }

    @Override
    protected Expression computeResult() {
        // In each case below, a is the first factor's argument and b the second's; b - a negated
        // copy of b - is formed by setNegative(true) on a copy.
        Product sums = (Product) operands[0].copy();

        Sum result = null;
        // sin(a)*sin(b) becomes cos(a-b) - cos(a+b); e.g. sin(x)*sin(y) gives (cos(x-y) -
        // cos(x+y))/2.
        if (sums.getChild(0).getType() == ExpressionType.SINUS && sums.getChild(1).getType() == ExpressionType.SINUS) {
            result = new Sum(new Cosine(new Sum(sums.getChild(0).getChild(0), sums.getChild(1).getChild(0).copy().setNegative(true))),
                    new Cosine(new Sum(sums.getChild(0).getChild(0), sums.getChild(1).getChild(0).copy())).setNegative(true));
        } else if (sums.getChild(0).getType() == ExpressionType.SINUS && sums.getChild(1).getType() == ExpressionType.COSINUS) {
            result = new Sum(new Sine(new Sum(sums.getChild(0).getChild(0), sums.getChild(1).getChild(0))),
                    new Sine(new Sum(sums.getChild(0).getChild(0), sums.getChild(1).getChild(0).copy().copy().setNegative(true))));
        } else if (sums.getChild(0).getType() == ExpressionType.COSINUS && sums.getChild(1).getType() == ExpressionType.COSINUS) {
            result = new Sum(new Cosine(new Sum(sums.getChild(0).getChild(0), sums.getChild(1).getChild(0))),
                    new Cosine(new Sum(sums.getChild(0).getChild(0), sums.getChild(1).getChild(0).copy().copy().setNegative(true))));
        } else if (sums.getChild(0).getType() == ExpressionType.COSINUS && sums.getChild(1).getType() == ExpressionType.SINUS) {
            result = new Sum(new Sine(new Sum(sums.getChild(0).getChild(0), sums.getChild(1).getChild(0))),
                    new Sine(new Sum(sums.getChild(0).getChild(0), sums.getChild(1).getChild(0).copy().copy().setNegative(true))).setNegative(true));
        }

        // The halving completes each identity, and a negative product such as -sin(x)*sin(y)
        // yields a negative quotient.
        Quotient quo = new Quotient(result, new IntegerConstant(2));
        quo.setNegative(operands[0].isNegative());
        return quo;
    }

    public TrigProductRule matchProduct(StepContext context) {
        Expression e = context.getExpression();
        if (e.getType() != ExpressionType.PRODUCT)
            return null;
        return create((Product) e, context.getEvaluator());
    }

    @Override
    public Step apply(StepContext context) {
        return matchProduct(context);
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();

        String rule = "";

        // The case split mirrors computeResult; the last branch covers cos*sin, the only pairing
        // left once isSinCosProduct has matched.
        if (operands[0].getChild(0).getType() == ExpressionType.SINUS &&
                operands[0].getChild(1).getType() == ExpressionType.SINUS) {
		    rule = "sin(a)*sin(b) = (cos(a-b)-cos(a+b))/2";
        } else if (operands[0].getChild(0).getType() == ExpressionType.SINUS &&
                operands[0].getChild(1).getType() == ExpressionType.COSINUS){
		    rule = "sin(a)*cos(b) = (sin(a+b)+sin(a-b))/2";
        } else if (operands[0].getChild(0).getType() == ExpressionType.COSINUS &&
                operands[0].getChild(1).getType() == ExpressionType.COSINUS){
		    rule = "cos(a)*cos(b) = (cos(a+b)+cos(a-b))/2";
        } else {
		    rule = "cos(a)*sin(b) = (sin(a+b)-sin(a-b))/2";
        }
        text.appendText(rule);
        return text;
    }

}
