package app.model;

import app.schedule.SequenceLoader;
import java.util.ArrayList;
import java.util.List;
import app.schedule.LoadHandler;
import math.expr.CompositeExpression;
import math.expr.Expression;
import math.expr.ExpressionType;

/**
 * Composite Step
 * Solve composite step for expression
 */
public abstract class CompositeStep extends Step {
    //list of steps for subexpressions
    protected Step subSteps[] = null;
    //original parent expression
    protected Expression expression;
    protected Step nextStep = null;

    /**
     * Composite Step Default Constructor.
     */
    protected CompositeStep() {

    }

    /**
     * Composite Step Constructor.
     *
     * @param expression real expression for composite
     * @param subSteps   steps for composite expression
     */
    protected CompositeStep(Expression expression, Step subSteps[]) {
        this.expression = expression;
        this.subSteps = subSteps;
    }

    /**
     * Builds the result from the results of the sub steps.
     *
     * @return composite results
     * @throws StepException if a sub step fails
     */
    @Override
    protected Expression computeResult() throws StepException {
        // Sub step results go into an empty copy of the parent, so the original expression is not
        // changed.
        Expression[] operands = collectOperands();
        Expression result = expression.emptyCopy();
        ((CompositeExpression) result).setOperands(operands); //Process subexpressions
        // Parentheses around a single non-sum term are dropped and their sign moves to the term,
        // so -(5) becomes -5 and -(-5) becomes 5.
        if (result.getType() == ExpressionType.PARENTHESES &&
                result.getChild(0).getType() != ExpressionType.SUM) {
            //Remove parentheses if not sum. (Example: (5) -> 5)
            result = result.getChild(0).withSign(result.isNegated() ^ result.getChild(0).isNegated());
        }
        // A one-factor product collapses to that factor, keeping the product's sign.
        if (result.getType() == ExpressionType.PRODUCT && result.size() == 1) {
            //Product of a single term is replaced by that term.
            result = result.getChild(0).withSign(result.isNegated() ^ result.getChild(0).isNegated());
        }

        return result;
    }

    /**
     * getter for nextStep
     *
     * @return nextStep if exists.
     */
    public Step getNegation() {
        return nextStep;
    }

    /**
     * getter for expression.
     *
     * @return expression
     */
    public Expression getCopy() {
        // This returns the stored expression itself, not a copy.
        return expression;
    }

    /**
     * getter for sequenceLoader
     *
     * @return sequenceLoader
     */
    public SequenceLoader getOriginalEquation() {
        // Each call builds a new SequenceLoader over this step.
        return new SequenceLoader(this);
    }

    /**
     * getter for subSteps.
     *
     * @return steps.
     */
    public Step[] getTerm() {
        // This returns the internal array, so changes to it affect this step.
        return subSteps;
    }

    /**
     * Collection of composite steps in the expression.
     * Reserved for similar steps and multiple steps in an expression
     *
     * @return expression that includes multiple steps as one
     * @throws StepException exception to be managed as a whole step
     */
    protected Expression[] collectOperands() throws StepException {
        int length = subSteps.length;
        List<Expression> operands = new ArrayList<Expression>();
        for (int i = 0; i < length; i++) {
            // Null sub steps and null results are skipped, so there can be fewer operands than sub
            // steps; order is kept. A StepException from any sub step stops collection.
            if (subSteps[i] != null) {
                Expression operand = subSteps[i].advance();
                if (operand != null) {
                    operands.add(operand);
                }
            }
        }
        return operands.toArray(new Expression[0]);
    }

    /**
     * Solve the composite expression.
     *
     * @return Solver
     */
    @Override
    public LoadHandler createSolver() {
        return getOriginalEquation();
    }
}
