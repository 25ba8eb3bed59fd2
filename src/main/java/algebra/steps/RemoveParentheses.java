package algebra.steps;

import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;

/**
 * A step for removing parentheses when either side of the equation is a single
 * expression that is a set of parentheses.
 *
 */
public class RemoveParentheses extends BaseStep implements StepFactory {
    public RemoveParentheses() {}

    public RemoveParentheses(Expression e) {
        super(e);
    }

    /**
     * Returns null unless a side is a parentheses node that is not negated. Negated parentheses
     * stay, since stripping them would drop the sign.
     */
    public static RemoveParentheses create(Equation equation) {
        Expression leftside = equation.getLeft();
        Expression rightside = equation.getRight();
        if ((leftside.getType() == ExpressionType.PARENTHESES && !leftside.isNegated())
                || (rightside.getType() == ExpressionType.PARENTHESES && !rightside.isNegated())) {
            return new RemoveParentheses(equation);
        }
        else {
            return null;
        }
    }

    /**
     * Computes the result of this expression.
     *
     * @return the equation with the parentheses stripped from both sides
     */
    @Override
    protected Expression computeResult() {
        Expression leftside = ((Equation) operands[0]).getLeft();
        Expression rightside = ((Equation) operands[0]).getRight();
        // Both sides go through stripParentheses, even when only one side had the qualifying
        // parentheses, except a minus in front of a sum, which keeps its brackets as in
        // Parentheses.normalizeInPlace: stripped, -(a+b) would become a negated sum that later
        // steps read as a+b.
        return new Equation(strip(leftside), strip(rightside), ((Equation) this.operands[0]).getRelation());
    }

    private static Expression strip(Expression side) {
        Expression stripped = side.stripParentheses();
        if (side.getType() == ExpressionType.PARENTHESES && side.isNegated()
                && stripped.getType() == ExpressionType.SUM) {
            return side;
        }
        return stripped;
    }

    @Override
    public Step apply(StepContext c) {
        // Non-equations yield null, so this factory can be offered any expression.
        Expression e = c.getExpression();
        if (e.getType() != ExpressionType.EQUATION) {
            return null;
        }
        return create((Equation) e);
    }

    /**
     * Returns a description of what a remove parentheses step does, using the side with
     * the unnecessary parentheses.
     *
     * @return a description of what a remove parentheses step does
     */
    @Override
    public StatementText describe() {
        StatementText description = new StatementText();
        description.appendTranslated("Remove_the_unnecessary_parentheses_for", false, true);
        // When both sides are parentheses, the left one is named.
        if (operands[0].getChild(0).getType() == ExpressionType.PARENTHESES) {
            description.appendExpression(operands[0].getChild(0));
        }
        else {
            description.appendExpression(operands[0].getChild(1));
        }
        return description;
    }
}
