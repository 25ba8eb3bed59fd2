package app.model;

import math.base.StatementText;
import math.expr.CompositeExpression;
import math.expr.Constant;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;

/**
 * Calculation Process
 * This class manages some calculations for each numbers constructing in the
 * expression.
 */
public class CalculateStep extends BaseStep {
    /**
     * Calculation Step Constructor for some expression
     *
     * @param operand of expression from user
     */
    public CalculateStep(Expression operand) {
        super(operand);
    }

    /**
     * change Calculation from CalculateStep object
     *
     * @param expression operand
     * @return actual calculation
     */
    public static Step create(Expression expression) {
        // An already numeric expression needs no calculation.
        if (expression.isNumber()) {
            return null;
        }
        // An equation with two plain number literals has nothing left to compute.
        if (expression.getType() == ExpressionType.EQUATION &&
                expression.getChild(0) instanceof Constant &&
                expression.getChild(1) instanceof Constant) {
            //Both sides are already plain numbers
            return null;
        }

        boolean isComposite = false;
        // If any child is composite, each child gets its own recursively created step. Plain
        // numbers are carried down, so they stay in the result (2⋅2+3 gives 4+3).
        for (int i = 0; i < expression.size(); i++) {
            if (expression.getChild(i) instanceof CompositeExpression) {
                isComposite = true;
            }
        }
        if (isComposite) {
            Step subs[] = new Step[expression.size()];
            for (int i = 0; i < subs.length; i++) {
                subs[i] = create(expression.getChild(i)); //Checks CalculateStep for all operands. (recursive)
                if (subs[i] == null) {
                    subs[i] = new CarryDownStep(expression.getChild(i));
                }
            }
            return new SimplifyStep(expression, subs);
        }
        // Only expressions with no composite child are calculated directly.
        return new CalculateStep(expression);
    }

    /**
     * Calculate result for each input operand
     *
     * @return actual result
     */
    @Override
    protected Expression computeResult() {
        Expression result;
        if (operands[0].getType() == ExpressionType.EQUATION) {
            // Values are floats, so large integers round; for example, 16777217 becomes 16777216.
            float leftValue = operands[0].getChild(0).numericValue();
            float rightValue = operands[0].getChild(1).numericValue();
            // The result keeps the original relation between the two values.
            result = new Equation(new Constant(leftValue), new Constant(rightValue),
                    ((Equation) operands[0]).getRelation());
        } else {
            float value = operands[0].numericValue();
            result = new Constant(value);
        }
        return result;
    }

    /**
     * Describe Calculate Step for user
     *
     * @return plain text for how to calculate step
     */
    @Override
    public StatementText describe() {
        StatementText result = new StatementText();
        result.appendTranslated("Calculate", false, true);
        return result;
    }
}
