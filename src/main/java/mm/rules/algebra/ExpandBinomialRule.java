/*
 * Expands a two-term sum raised to a non-negative integer power of at most 5 into its binomial
 * terms. match strips one layer of parentheses and checks the sum and exponent, then stores them
 * with the power as the operand. computeResult builds one term per k from 0 to n, each the product
 * of n choose k, a^(n-k) and b^k with factors of one left out, and carries the sign over. A step
 * is offered only while the evaluator reports itself enabled.
 */
package mm.rules.algebra;

import java.util.ArrayList;
import java.util.List;

import app.solve.Evaluator;
import mm.app.solve.Marker;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Product;
import math.expr.Sum;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;

/**
 * ExpandBinomialRule (a+b)^n to a^n * b^0 + (n choose 1) a^(n-1)b^1 ... b^n
 */
public class ExpandBinomialRule extends BaseStep implements Marker, StepFactory
{
    /**
     * The exponent n, which is from 0 to 5.
     */
    private int power;
    /**
     * The two-term sum whose children are a and b.
     */
    private Sum sum;

    public ExpandBinomialRule()
    {
    }

    private ExpandBinomialRule(Power expr, Sum sum, int power)
    {
        super(expr);
        this.power = power;
        this.sum = sum;
    }

    /**
     * Computes (r+1)...(r+k)/k! with r = n-k. For n=5 and k=2, r=3, the numerator is 4*5=20, the
     * denominator is 2, and the result is 10. The division is exact, and with n at most 5 the
     * products stay small.
     */
    private int binomialCoefficient(int n, int k)
    {
        if (k == 0)
        {
            return 1;
        }

        int r = n - k;
        int numerator = 1;
        int denominator = 1;
        for (int i = 1; i <= k; i++)
        {
            numerator *= r + i;
            denominator *= i;
        }
        return numerator / denominator;
    }

    public static ExpandBinomialRule match(Power power, Evaluator evaluator)
    {
        ExpandBinomialRule result;

        if (!evaluator.isEnabled())
        {
            result = null;
        }
        else
        {
            Expression base = power.getChild(0);
            if (base.getType() == ExpressionType.PARENTHESES)
            {
                base = base.getChild(0);
            }

            if (base.getType() != ExpressionType.SUM || base.getChildCount() != 2)
            {
                result = null;
            }
            else
            {
                // Limit to non-negative integer powers that are less than or equal to 5.
                Expression power1 = power.getChild(1);
                // A negative, non-integer or larger exponent gives no step.
                if (power1.getType() != ExpressionType.INTEGER || power1.isNegative() || power1.intValue() > 5)
                {
                    result = null;
                }
                else
                {
                    int powInt = (int) power1.intValue();
                    result = new ExpandBinomialRule(power, (Sum) base, powInt);
                }
            }
        }
        return result;
    }

    @Override
    protected Expression computeResult()
    {
        // There is one term per k from 0 to n, so n = 0 gives a single term, 1.
        Expression[] children = new Expression[power + 1];
        for (int i = 0; i <= power; i++)
        {
            // a and b are copied anew for every term, so the terms are built from separate copies.
            Expression a = sum.getChild(0).copy();
            Expression b = sum.getChild(1).copy();
            List<Expression> facs = new ArrayList<>();

            int binCoef = binomialCoefficient(power, i);
            // A coefficient of 1 is omitted.
            if (binCoef > 1)
            {
                facs.add(new IntegerConstant(binCoef));
            }

            // a gets exponent n-k while that is at least 2, appears bare when it is 1, and drops
            // out at 0; b is treated the same way with exponent k. For n=2 this gives a^2, 2*a*b
            // and b^2.
            if (i < power - 1)
            {
                facs.add(new Power(a, power - i));
            }
            else if (i == power - 1)
            {
                facs.add(a);
            }

            if (i > 1)
            {
                facs.add(new Power(b, i));
            }
            else if (i == 1)
            {
                facs.add(b);
            }

            // A single factor stands alone, and an empty list, as for n = 0, becomes 1.
            if (facs.size() > 1)
            {
                children[i] = new Product(facs.toArray(new Expression[facs.size()]));
            }
            else
            {
                children[i] = facs.isEmpty() ? new IntegerConstant(1) : facs.get(0);
            }

            // Each term is negated when exactly one of the power node and its base (the latter
            // only for an odd exponent) carries a negative sign.
            if (operands[0].isNegative() ^ (operands[0].getChild(0).isNegative() && power % 2 == 1))
            {
                // Example: -(a+b)^3 with a non-negative base negates every term.
                children[i].negate();
            }
        }
        // The terms are joined into one Sum in order of rising k.
        return new Sum(children);
    }

    public ExpandBinomialRule matchExpression(final StepContext context)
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
        result.appendTranslated("Expand the binomial", false, true);
        result.appendExpression(operands[0]);
        return result;
    }
}
