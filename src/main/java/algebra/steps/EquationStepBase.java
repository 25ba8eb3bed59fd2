package algebra.steps;

import app.schedule.WriteTask;
import app.schedule.LoadHandler;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Constant;
import math.expr.Variable;
import app.model.Step;

/**
 * Base class for steps that manipulate both sides of an equation.
 *
 */

public abstract class EquationStepBase extends Step {
    /**
     * Static and shared by every caller, so a setting stays in force for all later checks until it
     * is changed again.
     */
    private static boolean suppressAbs = false;
    protected Expression term;
    protected Expression copy;
    protected Expression negation;
    protected Equation newEquation;
    protected Equation originalEquation;

    protected EquationStepBase(Equation originalEquation) {
        super();
        this.originalEquation = originalEquation;
    }

    /**
     * Returns whether the given expression contains an ABSOLUTEVALUE or ROOT expression
     * in which the variable occurs.
     *
     * @param expression The expression to check
     * @param variable The variable to look for
     * @return Whether the given expression contains an ABSOLUTEVALUE or ROOT expression
     * in which the variable occurs
     */
    public static boolean hasAbsOrRoot(Expression expression, Variable variable) {
        // True only when an absolute value or root node itself contains the variable. Occurrences
        // elsewhere are ignored whatever the suppression setting, because that check runs with
        // suppression off below such a node.
        if ((expression.getType() == ExpressionType.ABSOLUTEVALUE
                || expression.getType() == ExpressionType.ROOT)
                && isInsideAbsOrRoot(expression, variable)) {
            return true;
        }
        else if (expression instanceof Constant) {
            return false;
        }
        else {
            int numChildren = expression.getChildCount();
            for (int i = 0; i < numChildren; i++) {
                if (hasAbsOrRoot(expression.getChild(i), variable)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Sets whether occurrences of the variable outside an absolute value or root
     * are ignored by isInsideAbsOrRoot.
     *
     * @param isSuppressingAbs whether such occurrences are ignored
     */
    public static void setSuppressAbs(boolean isSuppressingAbs) {
        EquationStepBase.suppressAbs = isSuppressingAbs;
    }

    /**
     * Returns whether the variable occurs in the given expression. While suppression
     * is on, only occurrences inside an absolute value or root count.
     *
     * @param term the expression to search
     * @param variable the variable to look for
     * @return whether a counted occurrence of the variable was found
     */
    public static boolean isInsideAbsOrRoot(Expression term, Variable variable) {
        switch (term.getType()) {
            case VARIABLE:
                // The variable's name is used as a regular expression that the whole candidate
                // name must match. While suppression is on, a bare variable never counts.
                if (((Variable)term).getName().matches(variable.getName()) && !suppressAbs) {
                    return true;
                }
                else {
                    return false;
                }
            case ROOT:
            case ABSOLUTEVALUE:
                // Inside an absolute value or root, any occurrence counts, so suppression is
                // lifted for that subtree. For example, with suppression on, x + |x| gives true
                // and x + 1 gives false.
                return checkIgnoringSuppression(
                        term.getChild(0), variable);
            default:
                if (term instanceof Constant) {
                    return false;
                }
                int numChildren = term.getChildCount();
                for (int i = 0; i < numChildren; i++) {
                    if (isInsideAbsOrRoot(term.getChild(i), variable)) {
                        return true;
                    }
                }
        }
        // Reached from the default case when no child holds a counted occurrence.
        return false;
    }

    /**
     * Runs isInsideAbsOrRoot with suppression turned off, restoring the previous
     * setting afterwards.
     */
    public static boolean checkIgnoringSuppression(Expression e, Variable v) {
        // Restores the earlier value rather than a fixed one, so nested calls keep the caller's
        // setting once they return.
        boolean saveSetting = EquationStepBase.suppressAbs;
        EquationStepBase.suppressAbs = false;
        boolean result = isInsideAbsOrRoot(e, v);
        EquationStepBase.suppressAbs = saveSetting;
        return result;
    }

    /**
     * @return the negation
     */
    public Expression getNegation() {
        return this.negation;
    }

    /**
     * @return the copy
     */
    public Expression getCopy() {
        return this.copy;
    }

    /**
     * @return the originalEquation
     */
    public Equation getOriginalEquation() {
        return this.originalEquation;
    }

    /**
     * @return the term
     */
    public Expression getTerm() {
        return this.term;
    }

    @Override
    public LoadHandler createSolver() {
        return new WriteTask(this);
    }
}
