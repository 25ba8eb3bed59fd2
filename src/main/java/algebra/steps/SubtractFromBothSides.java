package algebra.steps;

import java.util.ArrayList;
import java.util.List;
import math.base.StatementText;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.Sum;

/**
 * A step for subtracting the given expression from each side of the equation.
 *
 */
public class SubtractFromBothSides extends EquationStepBase {
    /**
     * Creates a step for subtracting the given expression from each side of the equation.
     *
     * @param equation The equation to operate on
     * @param subtracted The expression to subtract from the equation
     * @param side The side the term is found on in the original equation
     */
    public SubtractFromBothSides (Equation equation, Expression subtracted, int side) {
        // The step adds the negated term to both sides instead of subtracting it, so term keeps
        // the original expression for describe.
        super(equation);
        this.term = subtracted;
        // Negated copy for the term's own side. For example, subtracting 3 from x + 3 appends -3
        // to that side.
        this.copy = subtracted.copy().negate();
        // A second, separate copy for the other side, so the two new sides never share a node.
        this.negation = this.copy.copy();
        Expression[] newSides = new Expression[2];
        Expression original = equation.getChild(side);
        // Reference comparison, not structural. Only when the whole side is the very node passed
        // in does the side become (side) + (-term).
        if (original != subtracted) {
            int numChildren = original.getChildCount();
            List<Expression> newchildren = new ArrayList<>();
            for (int j = 0; j < numChildren; j++) {
                Expression thisChild = original.getChild(j);
                newchildren.add(original.getChild(j).copy());
                // The negated term goes right after the child that is the same object as
                // subtracted. For example, a + x + b with x subtracted becomes a + x + (-x) + b.
                if (thisChild == subtracted) {
                    newchildren.add(this.copy);
                }
            }
            newSides[side] = new Sum(newchildren.toArray(new Expression[0]));
        }
        else {
            newSides[side] = new Sum(original.copy(), this.copy);
        }
        // Side is expected to be 0 (left) or 1 (right). Any other value is treated as the left
        // side here.
        int otherSide = (side == 0) ? 1 : 0;
        newSides[otherSide] = new Sum(equation.getChild(otherSide).copy(), this.negation);
        // The relation is kept unchanged, because subtracting the same amount from both sides
        // never reverses an inequality.
        this.newEquation = new Equation(newSides, equation.getRelation());
    }

    /**
     * Computes the equation that results from subtracting the term from both sides of
     * the equation.
     *
     * @return the equation that results from subtracting the term from both sides of
     * the equation
     */
    @Override
    public Expression computeResult() {
        return this.newEquation;
    }

    /**
     * Returns a description of what a subtraction from both sides step does, using
     * the term to be subtracted.
     *
     * @return a description of what a subtraction from both sides step does
     */
    @Override
    public StatementText describe() {
        StatementText description = new StatementText();
        description.appendTranslated("Subtract", false, true);
        description.appendExpression(this.term);
        description.appendTranslated("from both sides of the equation", true, false);
        return description;
    }
}
