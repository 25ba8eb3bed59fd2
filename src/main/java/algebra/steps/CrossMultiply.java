package algebra.steps;

import app.solve.InvalidInputException;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Relation;
import math.expr.Variable;
import app.model.CompositeStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import app.rules.algebra.CombineFactors;

/**
 * @ft.en Cross Multiply
 *
 * Condition for validity: Both sides are quotients and, if the relation
 * is an inequality, the variable cannot appear in either denominator (since
 * that would mean having to consider multiple cases).
 *
 * Each of the two child steps corresponds to multiplying a pair of factors.
 */
public class CrossMultiply extends CompositeStep implements StepFactory {
    /**
     * Set only by buildCrossProduct, so describe reports a flip only after the result has been
     * built.
     */
    private boolean flipInequality;

    public CrossMultiply() {
    }

    /**
     * Private constructor for actually creating a CrossMultiply step.
     *
     * @param originalEquation The original equation with quotients on each side.
     * @param leftSideFactor   The CombineFactors step for the left numerator/right denominator product.
     * @param rightSideFactor  The CombineFactors step for the right numerator/left denominator product.
     */
    private CrossMultiply(Equation originalEquation, CombineFactors leftSideFactor,
                          CombineFactors rightSideFactor) {
        super(originalEquation, new Step[2]);
        this.subSteps[0] = leftSideFactor;
        this.subSteps[1] = rightSideFactor;
    }

    /**
     * Create a CrossMultiply step.
     *
     * @param equation The equation to work on, of the form
     *                 <i>a</i>/<i>b</i> = <i>c</i>/<i>d</i> or
     *                 <i>a</i>/<i>b</i> &lt;,&gt;,&lt;=,&gt;= <i>c</i>/<i>d</i>.
     * @return A CrossMultiply or null if per the above we can't make one.
     */
    public static CrossMultiply create(Equation equation, Variable rootVariable) {
        CrossMultiply result = null;
        Expression left = equation.getLeft();
        Expression right = equation.getRight();

        if (left.getType() == ExpressionType.QUOTIENT &&
                right.getType() == ExpressionType.QUOTIENT) {
            // Check for variables if there is an inequality
            if (equation.getRelation() != Relation.EQ) {
                if (EquationStepBase.checkIgnoringSuppression(right.getOperand(1), rootVariable) ||
                        EquationStepBase.checkIgnoringSuppression(left.getOperand(1), rootVariable)) {
                    return null;
                }
            }

            // For a/b = c/d, the left product is a·d and the right product is b·c.
            CombineFactors leftFactor = new CombineFactors(left.getOperand(0),
                    right.getOperand(1));
            CombineFactors rightFactor = new CombineFactors(left.getOperand(1),
                    right.getOperand(0));
            result = new CrossMultiply(equation, leftFactor, rightFactor);
        }

        return result;
    }

    @Override
    public Expression computeResult() {
        Equation resultEquation = buildCrossProduct();
        return resultEquation;
    }

    public CrossMultiply tryApply(StepContext context) throws InvalidInputException {
        Expression equation = context.getExpression();
        if (equation.getType() != ExpressionType.EQUATION) {
            return null;
        }
        return create((Equation) equation, context.getVariable());
    }

    @Override
    public Step apply(StepContext context) throws InvalidInputException {
        return tryApply(context);
    }

    @Override
    public StatementText describe() {
        StatementText description = new StatementText();
        description.appendTranslated("Cross multiply", false, true);
        description.appendExpression(expression);
        if (((Equation) expression).getRelation() != Relation.EQ && flipInequality) {
            description.appendTranslated("and flip the inequality",
                    true, false);
        }
        return description;
    }

    /**
     * @return The actual equation such that left and right side
     * factors in a/b=c/d result in ad = bc from cross multiplying.
     */
    public Equation buildCrossProduct() {
        try {
            Expression leftSide = subSteps[0].advance();
            Expression rightSide = subSteps[1].advance();

            Equation result = new Equation(leftSide, rightSide, ((Equation) expression).getRelation());

            // The relation flips when an odd number of these three flags are set: the sign of the
            // left quotient, whose sign moves to the right side, and the sign of each denominator.
            // For example, a/(-b) < c/d has one negative flag, so it flips.
            flipInequality = expression.getOperand(0).isNegative()
                    ^ expression.getOperand(0).getOperand(1).isNegative()
                    ^ expression.getOperand(1).getOperand(1).isNegative();
            // When exactly one quotient is negative, the sign goes onto the right product. For
            // example, -a/b = c/d gives ad = -bc.
            boolean swapRightSideSign = expression.getOperand(0).isNegative() ^
                    expression.getOperand(1).isNegative();
            if (flipInequality) {
                result.flipRelation();
            }
            // negate() toggles any sign the right product already has.
            if (swapRightSideSign) {
                rightSide.negate();
            }
            return result;
        } catch (StepException ex) {
            // computeResult declares no checked exception, so a failing sub-step is rethrown
            // unchecked.
            throw new RuntimeException(ex);
        }
    }
}
