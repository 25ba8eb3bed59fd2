package algebra.steps;

import java.util.ArrayList;
import java.util.List;

import app.solve.InvalidInputException;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Disjunction;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Constant;
import math.expr.Relation;
import math.expr.Variable;
import app.model.CompositeStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;

/**
 * @ft.en Zero Factor Principle
 *
 * Step that takes a product related to 0 and sets each factor to 0.
 *
 * Condition for validity: the left side must be a product and the right
 * side must be a number equal to 0. With more than one factor the
 * relation must be an equality.
 */
public class ZeroFactorPrinciple extends CompositeStep implements StepFactory {
    public ZeroFactorPrinciple() {
    }

    /**
     * Constructor with terms passed in for creating steps for real.
     *
     * @param statement      The original statement.
     * @param factorsToZeros SetEqualToZero sub-steps.
     */
    private ZeroFactorPrinciple(Equation statement,
                                SetEqualToZero[] factorsToZeros) {
        super(statement, factorsToZeros);
    }

    /**
     * Create a ZeroFactorPrinciple step.
     *
     * @param equation The equation to work on.
     * @return A new ZeroFactorPrinciple step or null if it was unable to
     * be created.
     */
    public static Step create(Equation equation, Variable variable) {
        ZeroFactorPrinciple result = null;
        Expression left = equation.getOperand(0);
        Expression right = equation.getOperand(1);

        // The right side must be numerically zero and the left side a product. Anything else gives
        // null.
        if (right instanceof Constant &&
                right.getValue() == 0 &&
                left.getType() == ExpressionType.PRODUCT) {
            int factorCount = left.getOperandCount();
            List<SetEqualToZero> steps = new ArrayList<SetEqualToZero>();
            for (int i = 0; i < factorCount; i++) {
                Expression factor = left.getOperand(i);
                // A factor without the variable is never zero in an equation: 5(x-6) = 0 gives
                // only x - 6 = 0.
                if (equation.getRelation() == Relation.EQ && !factor.containsType(ExpressionType.VARIABLE)) {
                    continue;
                }
                // Each factor gets its own SetEqualToZero with the relation of the whole equation.
                // For example, x(x-2) = 0 gives x = 0 and x - 2 = 0.
                steps.add(new SetEqualToZero(factor, equation.getRelation()));
            }
            // An inequality is accepted only with a single factor, because the sign of a product
            // can't be read from each factor alone. A product with no operands is rejected.
            if (steps.size() >= 1 &&
                    (equation.getRelation() == Relation.EQ || steps.size() <= 1)) {
                result = new ZeroFactorPrinciple(equation,
                        steps.toArray(new SetEqualToZero[steps.size()]));
            }
        }
        return result;
    }

    @Override
    protected Expression computeResult() throws StepException {
        Expression[] newChildren = collectOperands();

        Expression sum;
        // A single factor's result is used directly; the results of several factors are
        // alternatives (x = a or x = b), as the first commit's mm.expr.Conjunction was.
        if (newChildren.length == 1) {
            sum = subSteps[0].advance();
        } else {
            sum = new Disjunction(newChildren);
        }
        return sum;
    }

    @Override
    public Step apply(StepContext context) throws InvalidInputException {
        Expression equation = context.getExpression();
        if (equation.getType() != ExpressionType.EQUATION) {
            return null;
        }
        return create((Equation) equation, context.getVariable());
    }

    /**
     * Explanation.
     *
     * @return The description of this step.
     */
    @Override
    public StatementText describe() {
        StatementText description = new StatementText();
        description.appendTranslated("Zero Factor Principle", false, true);

        description.appendTranslated("Since", false, true);
        description.appendExpression(expression);
        description.appendTranslated(", one or more factors must be zero",
                false, false);

        return description;
    }

}
