/*
 * Rewrites a sum of three or more terms raised to the integer power 1 as the sum itself. match
 * unwraps one layer of parentheses from a copy of the base and stores that sum. computeResult
 * returns the sum with the combined sign. Like the binomial rule, it only matches while the
 * evaluator is enabled.
 */
package mm.rules.algebra;

import app.solve.Evaluator;
import mm.app.solve.Marker;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Sum;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;

/**
 * Replaces a sum of more than two terms raised to the power of 1 by the sum itself.
 */
public class ExpandPolynomialRule extends BaseStep implements Marker, StepFactory
{
    /**
     * This is always 1, because match accepts only that exponent.
     */
    private int power;
    /**
     * The sum taken from the copied base, without its parentheses.
     */
    private Sum sum;

    public ExpandPolynomialRule()
    {
    }

    private ExpandPolynomialRule(Power expr, Sum sum, int power)
    {
        super(expr);
        this.power = power;
        this.sum = sum;
    }

    public static ExpandPolynomialRule match(Power power, Evaluator evaluator)
    {
        ExpandPolynomialRule result;

        if (!evaluator.isEnabled())
        {
            result = null;
        }
        else
        {
            Expression base = power.getChild(0).copy();
            if (base.getType() == ExpressionType.PARENTHESES)
            {
                base = base.getChild(0);
            }

            // Sums of two terms are not matched here, so (a+b)^1 gives no step from this rule.
            if (base.getType() != ExpressionType.SUM || base.getChildCount() <= 2)
            {
                result = null;
            }
            else
            {
                // Only the integer power 1.
                Expression power1 = power.getChild(1);
                // Any other exponent, such as 2 or a variable, gives null.
                if (power1.getType() != ExpressionType.INTEGER || power1.intValue() != 1)
                {
                    result = null;
                }
                else
                {
                    int powInt = (int) power1.intValue();
                    result = new ExpandPolynomialRule(power, (Sum) base, powInt);
                }
            }
        }
        return result;
    }

    @Override
    protected Expression computeResult()
    {
        // Copied again so each call returns a new tree; for example, (a+b+c)^1 becomes a+b+c. The
        // power's own sign stays: -(a+b+c)^1 becomes -(a+b+c).
        return sum.copy().withNegative(sum.isNegative() ^ operands[0].isNegative());
    }

    /**
     * Only power nodes are tried.
     */
    public ExpandPolynomialRule matchExpression(final StepContext context)
    {
        final Expression expression = context.getExpression();
        return (expression.getType() != ExpressionType.RAISEDEXPRESSION) ? null : match((Power) expression,
                context.getEvaluator());
    }

    @Override
    public Step apply(StepContext context)
    {
        return matchExpression(context);
    }

    @Override
    public StatementText describe()
    {
        StatementText result = new StatementText();
        result.appendTranslated("Expand the polynomial", false, true);
        return result;
    }
}
