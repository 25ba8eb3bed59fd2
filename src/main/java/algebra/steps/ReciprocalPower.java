package algebra.steps;

import app.schedule.Chained;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Quotient;
import math.expr.Relation;
import app.model.CarryDownStep;
import app.model.CompositeStep;
import app.model.Step;
import app.model.StepFactory;
import algebra.solver.ExpressionCompare;

/**
 * @ft.en Reciprocal Power
 *
 * Condition for validity: an equation with quotients raised to powers on
 * both sides such that the quotients are reciprocals of one another.
 *
 * Replaces the right quotient by its reciprocal and negates the exponent.
 */
public class ReciprocalPower extends CompositeStep implements Chained, StepFactory {
    public ReciprocalPower() {
    }

    /**
     * Private constructor used just for creating the actual step.
     *
     * @param originalEquation The original equation.
     * @param subSteps         The actual sub-steps for the step.
     */
    private ReciprocalPower(Expression originalEquation, Step[] subSteps) {
        super(originalEquation, subSteps);
    }

    /**
     * Create a ReciprocalPower step.
     *
     * @param originalEquation The original equation.
     * @return A ReciprocalPower step or null if can't make one.
     */
    public static Step create(Equation originalEquation, Evaluator evaluator) {
        ReciprocalPower result;

        // Only equalities are handled.
        if (originalEquation.getRelation() != Relation.EQ) {
            return null;
        }

        // The sub-steps work on copies, so the original equation is left untouched.
        Expression leftSide = originalEquation.getLeft().copy();
        Expression rightSide = originalEquation.getRight().copy();
        // The sides must have the same type and sign. This matching type is what makes the cast of
        // rightSide to Power below valid.
        if (rightSide.getType() != leftSide.getType() ||
                rightSide.isNegative() != leftSide.isNegative()) {
            return null;
        }

        // Both sides must be quotients raised to a power
        if (leftSide.getType() != ExpressionType.RAISEDEXPRESSION ||
                ((Power) leftSide).getBase().getType() !=
                        ExpressionType.QUOTIENT ||
                ((Power) rightSide).getBase().getType() !=
                        ExpressionType.QUOTIENT) {
            return null;
        }

        Quotient leftSideBase = (Quotient) ((Power) leftSide).getBase();
        Quotient rightSideBase = (Quotient) ((Power) rightSide).getBase();

        // Exit unless the bases are reciprocals of one another
        if (!(ExpressionCompare.isEquivalent(leftSideBase.getDenominator(),
                rightSideBase.getNumerator()) &&
                ExpressionCompare.isEquivalent(leftSideBase.getNumerator(),
                        rightSideBase.getDenominator()))) {
            return null;
        }

        // Verify their same positivity/negativity
        if (leftSideBase.isNegative() != rightSideBase.isNegative()) {
            return null;
        }

        // Create the sub steps to build this
        Step[] subSteps = new Step[2];
        // The left side is carried down unchanged, while the right side becomes its reciprocal
        // with the exponent negated. For example, (b/a)^n becomes (a/b)^-n.
        subSteps[0] = new CarryDownStep(leftSide);
        subSteps[1] = new ReciprocalFraction(rightSide);

        result = new ReciprocalPower(originalEquation, subSteps);

        return result;
    }

    @Override
    public Step apply(StepContext context) {
        Expression originalEquation = context.getExpression();
        if (originalEquation.getType() != ExpressionType.EQUATION) {
            return null;
        }

        return create((Equation) originalEquation, context.getEvaluator());
    }

    @Override
    public StatementText describe() {
        StatementText description = new StatementText();
        description.appendText("a/b = (b/a)^-1");
        return description;
    }

}
