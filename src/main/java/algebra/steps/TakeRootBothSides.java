package algebra.steps;

import app.solve.Evaluator;
import app.solve.InvalidInputException;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Relation;
import math.expr.Variable;
import app.model.CompositeStep2;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import app.model.TrigBoundStep;

/**
 * @ft.en Take the root of both sides to eliminate exponent.
 * Condition for validity: The left hand side must be a raised expression
 * whose exponent is a constant or an integer of at least 1. The right hand
 * side must not be inside absolute value bars or a root.
 * A negative left hand side is handed to FlipSignStep.
 */
public class TakeRootBothSides extends CompositeStep2 implements StepFactory {
    public TakeRootBothSides() {
    }

    /**
     * Private constructor.
     *
     * @param originalEquation Equation being worked on.
     * @param rootStep         Step taking the root of both sides.
     * @param simplifyStep     Step simplifying the result.
     */
    private TakeRootBothSides(Equation originalEquation, RaisedRoot rootStep,
                              SimplifyStep simplifyStep) {
        super(originalEquation, new Step[2]);
        this.subSteps[0] = rootStep;
        this.subSteps[1] = simplifyStep;
    }

    /**
     * Create a rule to take a root of both sides.
     *
     * @param equation The original equation.
     * @return The rule or null if we can't make one.
     */
    public static Step create(Equation equation, Variable var,
                              Evaluator evaluator) {
        Step result = null;
        Expression leftSide = equation.getLeft();
        Expression rightSide = equation.getRight();

        // Find the base types and exponent types
        if (leftSide.getType() != ExpressionType.RAISEDEXPRESSION) {
            return null;
        }

        // If the left side is negative, we need to flip the sign
        if (leftSide.isNegative()) {
            return FlipSignStep.tryCreate(equation, var, evaluator);
        }

        // Don't destroy absolute value or roots
        if (EquationStepBase.isInsideAbsOrRoot(rightSide, var)) {
            return null;
        }

        Expression exponent = leftSide.getOperand(1);
        // Accepts an integer exponent of at least 1, or any constant. For example, x^0 and x^(1/2)
        // are rejected, while x^3 is accepted.
        if (!(exponent.getType() == ExpressionType.INTEGER &&
                !(exponent.getDecimalValue() < 1)) &&
                !(exponent.getType() == ExpressionType.CONSTANT)) {
            return null;
        }

        // x^2 > -4 and x^2 >= 0 hold for every x, x^2 > 0 for every x but 0, which no step here
        // says; x^2 <= 0 is left to the base (EvenPowerBaseZero).
        if (exponent.isInteger() && exponent.getValue() % 2 == 0 && rightSide.isNumeric()
                && !(rightSide.getDecimalValue() > 0) && equation.getRelation() != Relation.EQ) {
            if (equation.getRelation() == Relation.GT || equation.getRelation() == Relation.GTE) {
                return InequalityRule.unsolvable(equation);
            }
            if (rightSide.getDecimalValue() == 0) {
                return null;
            }
        }

        // An even power equal to a negative number, such as x^2 = -4, has no real root, so it goes
        // to TrigBoundStep instead.
        if (exponent.isInteger() &&
                exponent.getValue() % 2 == 0 &&
                rightSide.isNegative() && rightSide.isNumeric() &&
                (rightSide.getDecimalValue() < 0)) {
            return new TrigBoundStep(equation);
        }

        RaisedRoot step1 = new RaisedRoot(equation);
        try {
            Expression currentEquation = step1.advance();
            SimplifyStep step2 = SimplifyStep.create(
                    currentEquation, evaluator);
            result = new TakeRootBothSides(equation, step1, step2);
        } catch (StepException ex) {
            return null;
        }

        return result;
    }

    @Override
    public Step apply(StepContext context) throws InvalidInputException {
        Expression equation = context.getExpression();
        if (equation.getType() != ExpressionType.EQUATION) {
            return null;
        }
        return create((Equation) equation, context.getVariable(),
                context.getEvaluator());
    }

    /**
     * Define the particular instance of this rule.
     *
     * @return The description of this step.
     */
    @Override
    public StatementText describe() {
        StatementText description = new StatementText();
        description.appendTranslated("Take the root of both sides of", false, true);
        description.appendExpression(firstInput);
        description.appendTranslated("to eliminate the exponent on the left side",
                true, false);
        return description;
    }
}
