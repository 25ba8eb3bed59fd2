package algebra.steps;

import java.util.ArrayList;
import java.util.List;

import app.solve.Evaluator;
import app.solve.InvalidInputException;
import app.solve.StepContext;
import math.base.Logger;
import math.base.StatementText;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Constant;
import math.expr.Variable;
import app.model.CompositeStep2;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import algebra.solver.ExpressionUtil;

/**
 * @ft.en Quadratic format
 *
 * Condition for validity: a quadratic equation with at least three terms,
 * a term of degree one and a right side that is not already 0.
 * Moves the right side over to the left so that the equation fits the
 * quadratic formula format.
 * Sub steps: optionally swap sides, subtract from both sides, then simplify.
 */
public class QuadraticFormatStep extends CompositeStep2 implements StepFactory {
    public QuadraticFormatStep() {
    }

    private QuadraticFormatStep(Expression eq, Step[] steps) {
        super(eq, steps);
    }

    /**
     * Create a QuadraticFormat step.
     *
     * @param eq The equation to solve.
     * @return A QuadraticFormat step or null if it can't be made.
     */
    public static QuadraticFormatStep create(Equation eq, Variable var,
                                             Evaluator evaluator) {
        // Evaluate the degree
        int maxDegree = ExpressionUtil.getDegree(eq);

        // Only if the max degree is of a quadratic eq.
        if (maxDegree != 2) {
            return null;
        }

        // No plus minus signs in the equation
        if (eq.containsType(ExpressionType.PLUSMINUS)) {
            return null;
        }

        boolean foundQuadraticTerm = false;
        int termCount = 0;

        // Count the terms on both sides and look for a term of half the degree
        for (int i = 0; i < 2; i++) {
            if (eq.getOperand(i).getType() == ExpressionType.SUM) {
                int operandCount = eq.getOperand(i).getOperandCount();
                // The whole operand count is added before scanning, so the break below does not
                // affect termCount.
                termCount += operandCount;
                for (int j = 0; j < operandCount; j++) {
                    if (eq.getOperand(i).getOperand(j).getType() ==
                            ExpressionType.QUOTIENT) {
                        // Quotients are left to other steps
                        return null;
                    }
                    // With maxDegree 2 this looks for a term of degree 1, such as the 5x in x^2 +
                    // 5x = 6.
                    if (ExpressionUtil.getDegree(eq.getOperand(i).getOperand(j)) ==
                            maxDegree / 2) {
                        foundQuadraticTerm = true;
                        break;
                    }
                }
            } else {
                termCount++;
                if (eq.getOperand(i).getType() == ExpressionType.QUOTIENT) {
                    // Quotients are left to other steps
                    return null;
                }
                if (ExpressionUtil.getDegree(eq.getOperand(i)) == maxDegree / 2) {
                    foundQuadraticTerm = true;
                }
            }
        }

        // Three terms are needed across both sides. For example, x^2 + 5x = 6 passes, but x^2 = x
        // is rejected.
        if (termCount < 3) {
            return null;
        }

        // Stop on case where there's no term of half the degree
        if (!foundQuadraticTerm) {
            return null;
        }

        // If it is of the form aX^2+bX+c = 0, then it's already fine
        if (eq.getRight() instanceof Constant && eq.getRight().getValue() == 0) {
            return null;
        }

        // Now, build the steps
        try {
            // Put the side with the larger degree on the left
            List<Step> movementSteps = new ArrayList<Step>();
            Expression moved;
            // Swapping first keeps the degree-2 side on the left. For example, 6 = x^2 + 5x
            // becomes x^2 + 5x = 6.
            if (ExpressionUtil.getDegree(eq.getLeft()) <
                    ExpressionUtil.getDegree(eq.getRight())) {
                Step swapStep = new SwapSides(eq);
                movementSteps.add(swapStep);
                moved = swapStep.advance();
            } else {
                moved = eq;
            }

            // Move the right side over to the left
            Step step = new SubtractFromBothSides((Equation) moved, moved.getOperand(1), 1);
            if (step == null) {
                return null;
            }

            // Simplify until no further simplification applies
            Expression result;
            // The subtraction is recorded first, then every simplification is recorded until
            // SimplifyStep.create returns null.
            do {
                movementSteps.add(step);
                result = step.advance();
                step = SimplifyStep.create(result, evaluator);
            } while (step != null);

            // Check that the quadratic formula can be applied to the result
            Equation copy = (Equation) result.copy();
            if (QuadraticFormula.create(copy, var, evaluator) == null) {
                Logger.logWarn("CollQuad " + eq);
                return null;
            }

            return new QuadraticFormatStep(eq,
                    movementSteps.toArray(new Step[0]));
        } catch (StepException ex) {
            return null;
        }
    }

    @Override
    public StatementText describe() {
        StatementText description = new StatementText();
        description.appendTranslated("Move terms around in", false, true);
        description.appendExpression(firstInput);
        description.appendTranslated("to fit quadratic equation format",
                true, false);
        return description;
    }

    public QuadraticFormatStep tryApply(StepContext context) throws InvalidInputException {
        Expression eq = context.getExpression();
        if (eq.getType() != ExpressionType.EQUATION) {
            return null;
        }
        return create((Equation) eq, context.getVariable(), context.getEvaluator());
    }

    @Override
    public Step apply(StepContext context) throws InvalidInputException {
        return tryApply(context);
    }
}
