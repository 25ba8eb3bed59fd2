package app.model;

import algebra.factor.CubeFactoring;
import algebra.factor.FactorDifferenceSquares;
import algebra.factor.FactorFromQuotient;
import algebra.factor.FactorOutFactor;
import algebra.factor.QuadraticFactoring;
import algebra.factor.QuarticFactorization;
import algebra.factor.SumFactorization;
import algebra.solver.ExpressionUtil;
import app.solve.Evaluator;
import app.solve.Factorable;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.CompositeExpression;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Quotient;
import math.expr.Sum;

/**
 * Step Wise Factoring
 * Factoring by step
 */
public class FactorStep extends CompositeStep implements Factorable, StepFactory {
    /**
     * Factor Step Default Constructor.
     */
    public FactorStep() {

    }

    private FactorStep(CompositeExpression expression, Step[] subSteps) {
        super(expression, subSteps);
    }

    /**
     * Factoring happens only in alternate mode, never with a derivative inside. For a power,
     * its exponent must be simplified already.
     */
    public static Step create(CompositeExpression expression, Evaluator evaluator) {
        if (!evaluator.isAlternate()) {
            return null;
        } else if (expression.containsType(ExpressionType.DIFFERENTATION)) {
            return null;
        } else if (expression.getType() == ExpressionType.RAISEDEXPRESSION &&
                !evaluator.isSimplified(((Power) expression).getExponent())) {
            return null;
        }
        boolean factor = false;
        Step[] subSteps = null;
        int length = expression.size();
        // A sum is factored as one whole, so only one slot is needed; the operand is replaced by
        // the sum below.
        if (expression.getType() == ExpressionType.SUM) {
            length = 1;
        }
        subSteps = new Step[length];
        // The quotient is first tried with the denominator passed first (the denominator written
        // as a multiple of the numerator). Only if that fails is it tried the other way. The
        // rewritten side takes its own slot and the untouched child is carried down.
        if (expression.getType() == ExpressionType.QUOTIENT) {
            Expression numerator = ((Quotient) expression).getNumerator();
            Expression denominator = ((Quotient) expression).getDenominator();
            Step check = FactorFromQuotient
                    .createFactor(denominator, numerator, evaluator, false);
            if (check != null) {
                subSteps[0] = new CarryDownStep(expression.getChild(0));
                subSteps[1] = check;
                factor = true;
            } else {
                check = FactorFromQuotient
                        .createFactor(numerator, denominator, evaluator, false);
                if (check != null) {
                    subSteps[0] = check;
                    subSteps[1] = new CarryDownStep(expression.getChild(1));
                    factor = true;
                }
            }
        }
        //Factor each part only when the quotient could not be factored
        if (!factor) {
            for (int i = 0; i < length; i++) {
                Expression operand = expression.getChild(i);
                if (expression.getType() == ExpressionType.SUM) {
                    operand = expression;
                }
                Step step = null;
                if (operand.getType() == ExpressionType.SUM) {
                    // A sum whose first or second term is a power of 0 stops all factoring. The
                    // whole call returns null, even if other children were already handled.
                    if (operand.size() > 1) {
                        //prevent factoring sum of two power of 0
                        if (ExpressionUtil.isPowerOf(operand.getChild(0), 0) ||
                                ExpressionUtil.isPowerOf(operand.getChild(1), 0)) {
                            return null;
                        }
                    }
                    //For Sum expressions
                    step = SumFactorization
                            .tryCreate((Sum) operand, evaluator);   //Any others
                    if (step == null) {
                        step = FactorOutFactor
                                .create((Sum) operand, evaluator);  //Factoring GCF
                    }
                    if (step == null) {
                        step = CubeFactoring.tryCreate((Sum) operand, evaluator); //Cube factor
                    }
                    if (step == null) {
                        step = QuarticFactorization.parse((Sum) operand);   //Quartic factoring
                    }
                    if (step == null) {
                        step = FactorDifferenceSquares
                                .create((Sum) operand); //Difference of Squares
                    }
                    if (step == null) {
                        step = QuadraticFactoring
                                .tryCreate((Sum) operand, evaluator); //Quadratic Factoring
                    }
                } else if (operand instanceof CompositeExpression) {
                    // Non-sum composite children are factored recursively with the same evaluator.
                    step = create((CompositeExpression) operand, evaluator);
                }
                // Unfactored children are carried down. A single factored child is enough to
                // produce a step.
                if (step == null) {
                    step = new CarryDownStep(operand);
                } else {
                    factor = true;
                }
                subSteps[i] = step;
            }
        }
        if (!factor) {
            return null;
        }

        // Parentheses and single-slot cases return their one sub step directly instead of wrapping
        // it.
        if (expression.getType() == ExpressionType.PARENTHESES ||
                subSteps.length == 1) {
            return subSteps[0];
        }
        return new FactorStep(expression, subSteps);
    }

    /**
     * Get step from factoring expression
     *
     * @param context of step
     * @return step constructed for the input
     */
    @Override
    public Step apply(StepContext context) {
        Expression expression = context.getExpression();
        // Only composite expressions are factored; others yield null.
        return expression instanceof CompositeExpression ? create(
                (CompositeExpression) expression, context.getEvaluator()) : null;
    }

    @Override
    public StatementText describe() {
        StatementText result = new StatementText();
        result.appendTranslated("Factor parts of the expression", false, true);
        result.appendExpression(expression);
        return result;
    }
}
