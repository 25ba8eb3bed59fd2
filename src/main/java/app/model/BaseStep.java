package app.model;

import app.schedule.ProcessTask;
import app.schedule.LoadHandler;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Variable;

/**
 * Base Step for Solver Model.
 * This class connect Step to Solver Model operations.
 */
public abstract class BaseStep extends Step {
    /**
     * Static, so it is shared by all callers and keeps its value between calls to findVariable.
     */
    private static Variable variable;
    protected Expression[] operands;

    /**
     * Base Step Default Constructor.
     */
    protected BaseStep() {

    }

    /**
     * Base Step Constructor.
     *
     * @param expression expression for Step applying
     */
    protected BaseStep(Expression expression) {
        // Allocates exactly one operand slot and then fills it. Subclasses built this way read
        // operands[0].
        this(new Expression[1]);
        this.operands[0] = expression;
    }

    /**
     * Base Step Constructor.
     *
     * @param operands of Base Step
     */
    protected BaseStep(Expression[] operands) {
        this.operands = operands;
    }

    /**
     * Find Variable for solving.
     *
     * @param expression expression for finding variable
     * @return variable
     */
    public static Variable findVariable(Expression expression) {
        // A variable is returned as itself. Otherwise the children are walked depth-first and the
        // shared field holds the last variable child met at any depth. Recursive return values are
        // discarded.
        if (expression.getType() == ExpressionType.VARIABLE) {
            return (Variable) expression;
        } else {
            for (int i = 0; i < expression.size(); i++) {
                if (expression.getChild(i).getType() == ExpressionType.VARIABLE) {
                    variable = (Variable) expression.getChild(i);
                } else {
                    findVariable(expression.getChild(i));
                }
            }
            // If no variable is found, this returns whatever an earlier call left in the field, or
            // null before any call has set it.
            return variable;
        }
    }

    /**
     * Get operands of base step.
     *
     * @return operands of base step
     */
    public Expression[] getOperands() {
        return operands;
    }

    /**
     * Create Solver for Base Step Solution.
     *
     * @return Solver for base step.
     */
    @Override
    public LoadHandler createSolver() {
        // Each call wraps this step in a new ProcessTask.
        return new ProcessTask(this);
    }
}
