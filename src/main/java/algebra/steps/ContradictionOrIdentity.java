/*
 * Settles an equation or inequality whose two sides are both constants. tryApply wraps such an
 * equation, with the solve variable, in a step. computeSolution compares the sides' decimal values
 * under the relation and returns a SolutionSet over that variable holding either all numbers or no
 * numbers. describe reruns computeSolution to choose the identity or contradiction message.
 */
package algebra.steps;

import app.solve.InvalidInputException;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.NumberFilter;
import math.expr.Constant;
import math.expr.Relation;
import math.expr.SolutionSet;
import math.expr.Variable;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;

/**
 * @ft.en Contradiction or Identity.
 *
 * If both sides of an equation are numbers, evaluate the relation
 * (=, >, <, >=, <=).
 * If it holds, every value of the variable works (identity).
 * If it doesn't, there is no solution (contradiction).
 */
public class ContradictionOrIdentity extends BaseStep implements StepFactory {
    /**
     * The variable being solved for, set only by the private constructor and copied into each
     * SolutionSet; the public constructor leaves it null.
     */
    private Variable context;

    /**
     * Constructor.
     */
    public ContradictionOrIdentity() {
    }

    /**
     * Constructor for parsing a real expression.
     *
     * @param equation the equation.
     * @param root     the variable being solved for.
     */
    private ContradictionOrIdentity(Equation equation, Variable root) {
        super(equation);
        context = root;
    }

    @Override
    public Expression computeResult() {
        return computeSolution();
    }

    /**
     * The parameter context shadows the field, and its variable is what the new step stores.
     * Returns null, meaning not applicable, unless the expression is an equation with Constant
     * operands on both sides, such as 3 = 5 or 2 < 7.
     */
    public ContradictionOrIdentity tryApply(StepContext context) throws InvalidInputException {
        Expression expr = context.getExpression();
        if (expr.getType() != ExpressionType.EQUATION) {
            return null;
        }

        // Both sides must be numbers
        if (!(expr.getOperand(0) instanceof Constant) ||
                !(expr.getOperand(1) instanceof Constant)) {
            return null;
        }

        return new ContradictionOrIdentity((Equation) expr, context.getVariable());
    }

    @Override
    public Step apply(StepContext context) throws InvalidInputException {
        return tryApply(context);
    }

    @Override
    public StatementText describe() {
        StatementText description = new StatementText();
        SolutionSet set = computeSolution();
        if (set.getNumberFilter() == NumberFilter.NONUMBERS) {
            description.appendTranslated("no_solution_contradiction",
                    false, false);
        } else {
            description.appendTranslated("identity_solution", false, false);
        }
        return description;
    }

    public SolutionSet computeSolution() {
        Equation eq = (Equation) operands[0];
        Relation relation = eq.getRelation();

        float left = eq.getLeft().getDecimalValue();
        float right = eq.getRight().getDecimalValue();

        NumberFilter numFilter;
        // A true comparison gives ALLNUMBERS and a false one NONUMBERS. For 2 > 3 the GT test
        // fails, giving NONUMBERS (contradiction), while 4 = 4 passes EQ, giving ALLNUMBERS
        // (identity).
        switch (relation) {
            case EQ:
                numFilter = (left == right) ?
                        NumberFilter.ALLNUMBERS : NumberFilter.NONUMBERS;
                break;
            case GT:
                numFilter = (left > right) ?
                        NumberFilter.ALLNUMBERS : NumberFilter.NONUMBERS;
                break;
            case LT:
                numFilter = (left < right) ?
                        NumberFilter.ALLNUMBERS : NumberFilter.NONUMBERS;
                break;
            case GTE:
                numFilter = (left >= right) ?
                        NumberFilter.ALLNUMBERS : NumberFilter.NONUMBERS;
                break;
            // Every relation other than the four above is compared with <=.
            default: // LTE
                numFilter = (left <= right) ?
                        NumberFilter.ALLNUMBERS : NumberFilter.NONUMBERS;
        }
        return new SolutionSet((Variable) context.copy(),
                numFilter);
    }
}
