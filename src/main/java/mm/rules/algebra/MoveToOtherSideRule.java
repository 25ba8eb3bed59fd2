/*
 * Rewrites a power with a negative exponent, x^(-n), as 1/(x^n). match rejects powers whose
 * exponent is not negative, and while enabled is true it also rejects those containing a variable.
 * computeResult builds the quotient from the stored power.
 */
package mm.rules.algebra;

import app.solve.StepContext;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Quotient;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;

/**
 * Rewrites x^(-n) as 1/(x^n).
 */
public class MoveToOtherSideRule extends BaseStep implements StepFactory
{
    /**
     * When true, powers with a variable are not rewritten; when false, any negative exponent is.
     */
    public static boolean enabled = false;

    public MoveToOtherSideRule()
    {
    }

    private MoveToOtherSideRule(Expression expression)
    {
        super(expression);
    }

    public static MoveToOtherSideRule match(Power expr)
    {
        MoveToOtherSideRule result;

        if (!expr.getChild(1).isNegative())
        {
            result = null; // Exponent is not negative.
        }
        else if (enabled && expr.containsType(ExpressionType.VARIABLE))
        {
            result = null;
        }
        else
        {
            result = new MoveToOtherSideRule(expr);
        }
        return result;
    }

    @Override
    protected Expression computeResult()
    {
        final Power power = (Power) operands[0];
        final Expression base = power.getChild(0);
        final Expression exponent = power.getChild(1);

        final Quotient quotient;
        // The exponent is negated on a copy, so x^(-2) gives 1/(x^2) and the stored operand keeps
        // its negative exponent, while the base node is used as is.
        quotient = new Quotient(new IntegerConstant(1), new Power(base, exponent.copy().negate()));
        // The power's sign goes to the whole quotient, so -(x^(-2)) becomes -(1/(x^2)).
        quotient.setNegative(power.isNegative());
        return quotient;
    }

    public MoveToOtherSideRule matchExpression(final StepContext context)
    {
        // Only power nodes are tried, and anything else gives null.
        final Expression expression = context.getExpression();
        return (expression.getType() != ExpressionType.RAISEDEXPRESSION) ? null : match((Power) expression);
    }

    @Override
    public Step apply(StepContext context)
    {
        return matchExpression(context);
    }

    @Override
    public StatementText describe()
    {
        final StatementText result = new StatementText();
        result.appendTranslated("Move", false, true);
        result.appendExpression(operands[0]);
        result.appendTranslated("to the other side of the division and change the sign of the exponent", true, false);
        return result;
    }
}
