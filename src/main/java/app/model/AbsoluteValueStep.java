package app.model;

import app.solve.StepContext;
import math.base.Messages;
import math.base.StatementText;
import math.expr.AbsoluteValue;
import math.expr.Constant;
import math.expr.Expression;
import math.expr.ExpressionType;

/**
 * Solving Absolute Value
 * according to if a value in absolute is positive or negative,
 * the absolute value symbol can be removed easily.
 */
public class AbsoluteValueStep extends BaseStep implements StepFactory {
    /**
     * Absolute Value Step Constructor.
     */
    public AbsoluteValueStep() {

    }

    private AbsoluteValueStep(AbsoluteValue expression) {
        super(expression);
    }

    /**
     * Accepts only a bare number literal, or an argument containing no variable and no constant.
     * Otherwise it returns null.
     */
    public static AbsoluteValueStep create(AbsoluteValue expression) {
        Expression operand = expression.getArgument();
        if (operand instanceof Constant ||
                (!operand.containsType(ExpressionType.VARIABLE) &&
                        !operand.containsType(ExpressionType.CONSTANT))) {
            return new AbsoluteValueStep(expression);
        }
        return null;
    }

    /**
     * Handle the compute result.
     *
     * @return result solved value
     */
    @Override
    public Expression computeResult() {
        // operands[0] is the AbsoluteValue given to create, so child 0 is its argument. A step
        // from the public no-argument constructor has null operands and fails here and in
        // describe.
        Expression result = operands[0].getChild(0).copy().abs(false);
        // A negative argument gets its coefficient reset to 1 on the copy; the original expression
        // is left unchanged.
        if (operands[0].getChild(0).isNegative()) {
            result.setCoefficient(1);
        }
        return result;
    }

    /**
     * Try From Absolute Value handling.
     *
     * @param context The easily reached informations from this process
     * @return step for the absolute value, or null if the expression is not one
     */
    public AbsoluteValueStep tryFrom(StepContext context) {
        Expression expression = context.getExpression();
        // This type check is what makes the cast in the create call below hold.
        if (expression.getType() != ExpressionType.ABSOLUTEVALUE) {
            return null;
        }
        return create((AbsoluteValue) expression);
    }

    /**
     * Apply Absolute Value calculation part in the solution.
     *
     * @param context Absolute Value Context
     * @return step for the absolute value, or null if the expression is not one
     */
    @Override
    public Step apply(StepContext context) {
        return tryFrom(context);
    }

    /**
     * Describe Absolute Value Step by listing.
     *
     * @return |a| = a or |a| = -a
     */
    @Override
    public StatementText describe() {
        StatementText result = new StatementText();
        // The rule shown depends on isNegated of the argument.
        if (operands[0].getChild(0).isNegated()) {
            result.appendText("|a| = -a," + Messages.translate("if", true, true) +
                    "a < 0");
        } else {
            result.appendText("|a| = a," + Messages.translate("if", true, true) +
                    "a \u2265 0");
        }
        return result;
    }
}
