package algebra.steps;

import math.base.StatementText;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.IntegerConstant;
import math.expr.Relation;
import app.model.BaseStep;

/**
 * A step for setting an expression, with enclosing parentheses and powers
 * removed, equal to zero.
 *
 */
public class SetEqualToZero extends BaseStep {
    private Relation operator;

    /**
     * Creates a SetEqualToZero step, putting the given operator between the left
     * hand side and 0.
     *
     * @param side The left side of the new equation
     * @param operator The operator to use in the new equation
     */
    protected SetEqualToZero(Expression side, Relation operator) {
        super(side);
        // Replaces the operand stored by the superclass with its unwrapped form, so both the
        // result and the description use the inner expression.
        this.operands[0] = unwrap(side);
        this.operator = operator;
    }

    /**
     * Repeatedly takes child 0 through nested parentheses and powers. For example, ((x - 2))^2
     * becomes x - 2.
     */
    private Expression unwrap(Expression expression) {
        if (expression.getType() == ExpressionType.RAISEDEXPRESSION
                || expression.getType() == ExpressionType.PARENTHESES) {
            return unwrap(expression.getChild(0));
        }
        else {
            return expression;
        }
    }

    @Override
    public Expression computeResult() {
        // The right side is always the integer 0, whatever the operator.
        return new Equation(this.operands[0].copy(),
                new IntegerConstant(0), this.operator);
    }

    @Override
    public StatementText describe() {
        StatementText description = new StatementText();
        description.appendTranslated("Set", false, true);
        description.appendExpression(this.operands[0]);
        description.appendTranslated("equal to zero", true, false);
        return description;
    }
}
