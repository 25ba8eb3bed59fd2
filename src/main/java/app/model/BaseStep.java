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
        // A variable is returned as itself. Otherwise the children are walked depth-first and a
        // local holds the last variable child met at any depth.
        if (expression.getType() == ExpressionType.VARIABLE) {
            return (Variable) expression;
        } else {
            Variable found = null;
            for (int i = 0; i < expression.size(); i++) {
                if (expression.getChild(i).getType() == ExpressionType.VARIABLE) {
                    found = (Variable) expression.getChild(i);
                } else {
                    Variable inner = findVariable(expression.getChild(i));
                    if (inner != null) {
                        found = inner;
                    }
                }
            }
            // If no variable is found, this returns null.
            return found;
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
