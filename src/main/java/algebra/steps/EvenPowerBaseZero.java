package algebra.steps;

import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.IntegerConstant;
import math.expr.Constant;
import math.expr.Power;
import math.expr.Relation;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;

/**
 * @ft.en Even Power Base Zero
 *
 * Step that takes an equation where a raised expression is related to 0
 * and relates the base to 0 instead.
 *
 * Condition for validity: the left side of the equation must be a raised
 * expression, with the right side being a number equal to 0.
 * For an even power, less than is impossible and less than or equal
 * becomes an equality.
 */
public class EvenPowerBaseZero extends BaseStep implements StepFactory {
    /**
     * Set only inside computeResult and read by describe, so describe mentions the LTE case only
     * after the result has been computed.
     */
    private boolean evenPowerLte;
    private Equation equation;

    public EvenPowerBaseZero() {
    }

    /**
     * Private constructor for this class.
     *
     * @param eq       The base of the raised expression.
     * @param equation The original equation.
     */
    private EvenPowerBaseZero(Expression eq, Equation equation) {
        super(eq);
        this.equation = equation;
    }

    /**
     * Create an EvenPowerBaseZero step.
     *
     * @return A EvenPowerBaseZero step if we can make one, null otherwise.
     */
    public static EvenPowerBaseZero create(Equation equation) {
        Expression left = equation.getOperand(0);
        Expression right = equation.getOperand(1);

        // Only the shape is checked here, and an even power greater than zero is declined. The
        // exponent's parity and the relation are otherwise handled in computeResult, which may
        // still throw.
        if (right instanceof Constant && right.getValue() == 0 &&
                left.getType() == ExpressionType.RAISEDEXPRESSION) {
            // (x+1)^2 > 0 leaves out only the base's zero, which x+1 > 0 would not say: other
            // steps take an even power greater than zero.
            Expression exponent = left.getOperand(1);
            if (exponent.isInteger() && exponent.getValue() % 2 == 0
                    && (equation.getRelation() == Relation.GT || equation.getRelation() == Relation.GTE)) {
                return null;
            }
            // The base of the power becomes the step's operand. The full equation is kept
            // separately for its relation and exponent.
            return new EvenPowerBaseZero(left.getOperand(0), equation);
        }

        return null;
    }

    @Override
    public Expression computeResult() throws StepException {
        Power left = (Power) equation.getLeft();
        Relation rel = equation.getRelation();

        // A non-integer or odd exponent keeps the relation as it is. For example, x^3 < 0 becomes
        // x < 0.
        if (!left.getExponent().isInteger() ||
                left.getExponent().getValue() % 2 != 0) {
            // noop
        } else if (equation.getRelation() == Relation.LT) {
            // With an even exponent, x^2 < 0 has no real solution, so the step fails instead of
            // producing a result.
            throw new StepException(
                    "A value raised to an even power cannot be negative");
        } else if (equation.getRelation() == Relation.LTE) {
            // With an even exponent, x^2 <= 0 can only hold as equality, so it becomes x = 0.
            rel = Relation.EQ;
            evenPowerLte = true;
        }

        Expression newLeft;
        // Outer parentheses on the base are dropped. For example, (x+1)^2 = 0 gives x+1 = 0.
        if (operands[0].getType() == ExpressionType.PARENTHESES) {
            newLeft = operands[0].getOperand(0).copy();
        } else {
            newLeft = operands[0].copy();
        }

        Equation newEq = new Equation(newLeft, new IntegerConstant(0), rel);
        return newEq;
    }

    public EvenPowerBaseZero tryApply(StepContext context) {
        Expression equation = context.getExpression();
        if (equation.getType() != ExpressionType.EQUATION) {
            return null;
        }
        return create((Equation) equation);
    }

    @Override
    public StatementText describe() {
        StatementText description = new StatementText();
        description.appendTranslated("Since", false, true);
        description.appendExpression(equation);
        description.appendTranslated(", the base must also be zero.",
                false, false);
        if (evenPowerLte) {
            description.appendTranslated("However, " +
                            "a value raised to an even power cannot be negative",
                    true, false);
        }
        return description;
    }

    @Override
    public Step apply(StepContext context) {
        return tryApply(context);
    }
}
