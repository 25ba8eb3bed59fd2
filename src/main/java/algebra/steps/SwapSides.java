package algebra.steps;

import app.schedule.ReadTask;
import app.solve.InvalidInputException;
import app.solve.StepContext;
import math.base.StatementText;
import app.schedule.LoadHandler;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Relation;
import math.expr.Variable;
import app.model.Step;
import app.model.StepFactory;

/**
 * A step for switching the two sides of an equation.
 *
 */
public class SwapSides extends Step implements StepFactory {
    private Expression newRight;
    private Expression newLeft;
    private Equation equation;
    private Expression left;
    private Expression right;

    /**
     * Leaves every field null. Such an instance only serves as a factory through apply.
     */
    public SwapSides() {}

    public SwapSides(Equation equation) {
        super();
        this.equation = equation;
        this.left = equation.getLeft();
        this.right = equation.getRight();
    }

    /**
     * Creates a step for swapping the sides of the given equation when the
     * variable appears on the right side but not on the left side.
     *
     * @param equation the equation to swap
     * @param variable the variable to look for
     * @return a step for swapping the sides of the given equation, or null if
     * the sides should not be swapped
     */
    public static SwapSides create(Equation equation, Variable variable) {
        // Swaps only when the variable is counted on the right but not on the left. For example, 5
        // = x + 1 is swapped, but x = 3x and 5 = 7 are not. While suppression is on, only
        // occurrences inside an absolute value or root are counted.
        if (EquationStepBase.isInsideAbsOrRoot(equation.getLeft(), variable)) {
            return null;
        }
        else if (EquationStepBase.isInsideAbsOrRoot(equation.getRight(), variable)) {
            return new SwapSides(equation);
        }
        else {
            return null;
        }
    }

    /**
     * Computes the result of swapping the sides of the stored equation.
     *
     * @return the equation with swapped sides
     */
    @Override
    public Expression computeResult() {
        // The new sides are recorded as a side effect, so getNewLeft and getNewRight return null
        // until this has run.
        return computeSwapped();
    }

    public SwapSides trySwap(StepContext context) throws InvalidInputException {
        Expression expression = context.getExpression();
        if (expression.getType() != ExpressionType.EQUATION) {
            return null;
        }
        // Non-equations yield null.
        return create((Equation) expression, context.getVariable());
    }

    @Override
    public Step apply(StepContext context) throws InvalidInputException {
        return trySwap(context);
    }

    /**
     * Computes the description of what the swap sides step does.
     *
     * @return a description of what the swap sides step does
     */
    @Override
    public StatementText describe() {
        StatementText description = new StatementText();
        description.appendTranslated("Swap the sides of equation", false, true);
        description.appendExpression(this.equation);

        // An inequality also has its direction reversed.
        if (equation.getRelation() != Relation.EQ) {
            description.appendTranslated("Also, flip the inequality.", true, false);
        }
        return description;
    }

    public Equation computeSwapped() {
        this.newLeft = this.left.copy();
        this.newRight = this.right.copy();
        // Both sides are copied, and the relation is reversed so that the meaning is kept. For
        // example, 3 < x becomes x > 3.
        return new Equation(this.newRight, this.newLeft, Equation.reverseRelation(this.equation.getRelation()));
    }

    public ReadTask toTree() {
        return new ReadTask(this);
    }

    /**
     * @return the equation
     */
    public Equation getEquation() {
        return this.equation;
    }

    /**
     * @return the left
     */
    public Expression getLeft() {
        return this.left;
    }

    /**
     * @return the right
     */
    public Expression getRight() {
        return this.right;
    }

    @Override
    public LoadHandler createSolver() {
        return toTree();
    }

    /**
     * @return the newRight
     */
    public Expression getNewRight() {
        return this.newRight;
    }

    /**
     * @return the newLeft
     */
    public Expression getNewLeft() {
        return this.newLeft;
    }
}
