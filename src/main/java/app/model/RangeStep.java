package app.model;

import algebra.solver.ExpressionCompare;
import app.solve.InvalidInputException;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Conjunction;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Range;
import math.expr.Variable;

/**
 * Range Math Process
 * Range is an expression with three parts
 * which is like that of compound inequality.
 */
public class RangeStep extends BaseStep implements StepFactory {
    /**
     * Null until buildInequalities runs. It is then replaced on every computation.
     */
    private Conjunction inequalities;
    /**
     * Null for an instance from the no-argument constructor; describe and buildInequalities need
     * one made by create.
     */
    private Range range;

    /**
     * Range Step Default Constructor.
     */
    public RangeStep() {

    }

    /**
     * Range Step Constructor
     * <p>
     * Constructor for the range step
     *
     * @param range expression
     */
    private RangeStep(Range range) {
        super(range);
        this.range = range;
    }

    /**
     * Range Creation
     * <p>
     * Create action from the range expression
     *
     * @param range    expression
     * @param variable a value to be solved from input
     * @return info necessary for breaking down the range into two inequalities
     */
    public static RangeStep create(Range range, Variable variable) {
        // No step when the middle part already is the solved variable. With x solved for, 1 < x <
        // 3 gives null, while 1 < 2x < 3 gives a step.
        return ExpressionCompare.isEquivalent(range.getChild(1), variable) ? null : new RangeStep(
                range);
    }

    /**
     * Break Down Range to Two Inequalities
     * Range will be changed to two inequalities that share the middle part.
     *
     * @return result of parts of range in pair of inequality signs
     */
    @Override
    protected Expression computeResult() {
        return buildInequalities();
    }

    /**
     * Get the result of breaking down the range expression.
     *
     * @param context of range expression
     * @return info of range solution
     * @throws InvalidInputException expression that is either null or invalid
     */
    public RangeStep tryFrom(StepContext context) throws InvalidInputException {
        Expression expression = context.getExpression();
        // Only RANGE expressions are handled; others yield null.
        return expression.getType() == ExpressionType.RANGE ? create((Range) expression,
                context.getVariable()) : null;
    }

    /**
     * Calculate and present the result according to application of try from.
     *
     * @param context of range expression
     * @return info of range solution
     * @throws InvalidInputException expression that is either null or invalid
     */
    @Override
    public Step apply(StepContext context) throws InvalidInputException {
        return tryFrom(context);
    }

    /**
     * Describe statement of Range Process
     *
     * @return plain text of range process
     */
    @Override
    public StatementText describe() {
        StatementText result = new StatementText();
        result.appendTranslated("Break down the range", false, true);
        result.appendExpression(range);
        result.appendTranslated("into two inequalities", true, false);
        return result;
    }

    /**
     * Build Inequality
     * Range will be changed to two inequalities that share the middle part,
     * each keeping the relation of its side of the range.
     *
     * @return result of parts of range in pair of inequality signs
     */
    protected Conjunction buildInequalities() {
        // Child 0 is the lower bound, child 1 the middle and child 2 the upper bound.
        Expression lower = range.getChild(0);
        Expression variable = range.getChild(1);
        Expression upper = range.getChild(2);
        // The middle keeps its position in both equations, so each relation keeps its direction.
        // For example, 1 < 2x ≤ 5 becomes 1 < 2x and 2x ≤ 5. Copies keep the new equations
        // independent of the range.
        Equation eq1 = new Equation(lower.copy(), variable.copy(),
                range.getFirstRelation());
        Equation eq2 = new Equation(variable.copy(), upper.copy(),
                range.getSecondRelation());
        inequalities = new Conjunction(eq1, eq2);
        return inequalities;
    }
}
