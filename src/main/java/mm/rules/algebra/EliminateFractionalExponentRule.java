/*
 * Rewrites a power whose exponent is a non-negative quotient with a nonzero integer denominator,
 * x^(n/m), as the m-th root of x^n. match checks the exponent's shape and keeps the whole power as
 * the single operand. computeResult then reads the numerator and denominator back from that power
 * to build the Root.
 */
package mm.rules.algebra;

import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Root;
import app.model.BaseStep;
import app.model.PerfectRootExtraction;
import app.model.Step;
import app.model.StepFactory;

/**
 * EliminateFractionalExponentRule x^(n/m) -> m√(x^n)
 */
public class EliminateFractionalExponentRule extends BaseStep implements StepFactory
{
    /**
     * match produces a step only while this is false.
     */
    public static boolean enabled = false;

    public EliminateFractionalExponentRule()
    {
    }

    private EliminateFractionalExponentRule(final Expression expression)
    {
        super(expression);
    }

    public static EliminateFractionalExponentRule match(final Power power)
    {
        EliminateFractionalExponentRule result = null;

        if (!enabled)
        {
            final Expression exponent = power.getChild(1);
            if (exponent.getType() == ExpressionType.QUOTIENT)
            { // x^(n/m)

                final Expression child1 = exponent.getChild(1);
                // A zero denominator is excluded here, so computeResult never builds a root of
                // index 0.
                if (child1.getType() == ExpressionType.INTEGER && !exponent.isNegative() && child1.floatValue() != 0)
                { // x^(n/m) where m != 0
                    PerfectRootExtraction.createExtraction(power.getCoreExpression(), child1.intValue());

                    result = new EliminateFractionalExponentRule(power);
                }
            }
        }
        return result;
    }

    @Override
    protected Expression computeResult()
    {
        final Power power = (Power) operands[0];
        final Expression base = power.getChild(0);
        final Expression exponent = power.getChild(1);
        final Expression num = exponent.getChild(0);
        // match has already checked that the denominator is an integer, so intValue gives the root
        // index; for example, x^(2/3) gives den 3.
        final int den = exponent.getChild(1).intValue();

        // x^(1/m) -> m√x
        Expression result = new Root(base.copy(), den);

        // x^(n/m) -> m√(x^n)
        if (!num.isInteger() || num.intValue() != 1)
        {
            // A numerator of exactly 1 keeps the plain root built above. Any other numerator,
            // including a non-integer one such as a in x^(a/2), wraps the base in a power first.
            Power pW = new Power(base.copy(), num.copy());
            result = new Root(pW, den);
        }
        // The power's sign moves to the root, so -(x^(1/2)) becomes -√x.
        result.setNegative(power.isNegative());
        return result;
    }

    /**
     * Non-power expressions are not matched.
     */
    public EliminateFractionalExponentRule matchExpression(final StepContext context)
    {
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
        result.appendTranslated("Eliminate the fractional exponent in", false, true);
        result.appendExpression(operands[0]);
        return result;
    }
}
