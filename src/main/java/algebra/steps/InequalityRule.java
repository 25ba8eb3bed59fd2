package algebra.steps;

import app.solve.InvalidInputException;
import app.solve.StepContext;
import math.base.Messages;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Relation;
import math.expr.Variable;
import app.model.ErrorStep;
import app.model.Step;
import app.model.StepFactory;

/**
 * @ft.en Inequality rule.
 * If the left side of an unsolved inequality has more than one factor
 * containing the variable, like x(x + 5) >= 0, don't try to solve
 * but instead indicate that this can't be solved.
 */
public class InequalityRule implements StepFactory {

    /**
     * Counts factors that contain the variable, recursing through products and quotients. For
     * example, x(x + 5) counts 2 and x/(x+1) also counts 2. A sum or any other node counts as at
     * most one.
     */
    private int countRootFactors(Expression eq, Variable root) {
        if (eq.getType() == ExpressionType.PRODUCT ||
                eq.getType() == ExpressionType.QUOTIENT) {
            int result = 0;
            for (int i = 0; i < eq.getOperandCount(); i++) {
                result += countRootFactors(eq.getOperand(i), root);
            }
            return result;
        }
        if (EquationStepBase.checkIgnoringSuppression(eq, root)) {
            return 1;
        }
        return 0;
    }

    @Override
    public Step apply(StepContext context) throws InvalidInputException {
        Expression expr = context.getExpression();
        Variable root = context.getVariable();
        if (expr.getType() != ExpressionType.EQUATION) {
            return null;
        }
        Equation equation = (Equation) expr;
        // Only inequalities are examined here.
        if (equation.getRelation() == Relation.EQ) {
            // Let others handle the equality case
            return null;
        }

        // A variable on the right side puts the inequality outside this rule, so null is returned.
        if (EquationStepBase.checkIgnoringSuppression(equation.getRight(), root)) {
            // We don't deal with variables on the RHS
            return null;
        }
        if (!context.getEvaluator().isUnsolved(expr)) {
            return null;
        }

        int factorCount = countRootFactors(equation.getLeft(), root);
        // Zero or one variable factor returns null, leaving the inequality to other steps. Only
        // two or more produce the error step.
        if (factorCount > 1) {
            return unsolvable(equation);
        }

        return null;
    }

    /** The step that ends an inequality the solver has no way to solve, with the message that says so. */
    static Step unsolvable(Equation equation) {
        String s = Messages.translate("Math cannot solve this type of inequality (yet)", false, false);
        return new ErrorStep(equation, s);
    }
}
