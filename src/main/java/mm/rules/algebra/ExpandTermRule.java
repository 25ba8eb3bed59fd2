/*
 * Distributes an exponent over the structure of its base: (ab)^n becomes a^n b^n, (a/b)^n becomes
 * a^n/b^n, and (a^m)^n becomes a^(m·n). match picks the base, unwrapping parentheses that do not
 * hold a sum, and records the power's sign. computeResult calls the recursive expandTerm and
 * applies that sign. The static skipQuotients flag is read on each match and stops the rule for
 * quotient bases.
 */
package mm.rules.algebra;

import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Root;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;

/**
 * Distributes an exponent over products, quotients, powers and roots.
 */
public class ExpandTermRule extends BaseStep implements StepFactory
{
    /**
     * When true, match returns null for any base whose core is a quotient.
     */
    public static boolean skipQuotients = false;

    public ExpandTermRule()
    {
    }

    private ExpandTermRule(Expression base, Expression exponent)
    {
        super(new Expression[2]);
        operands[0] = base;
        operands[1] = exponent;
    }

    /**
     * Recurses through products and quotients, so (ab/c)^n becomes (a^n b^n)/c^n, and wraps any
     * other leaf as leaf^exponent. The new exponent for a power is left as an unsimplified
     * product; for example, (x^2)^3 gives x^(2·3).
     */
    private Expression expandTerm(Expression base, Expression exponent)
    {
        Expression result;
        switch (base.getType())
        {
        case PRODUCT:
            Expression[] children = new Expression[base.getChildCount()];
            for (int i = 0, l = children.length; i < l; i++)
            {
                children[i] = expandTerm(base.getChild(i), exponent);
            }
            result = new Product(children);
            break;

        case QUOTIENT:
            Expression child0 = expandTerm(base.getChild(0), exponent);
            Expression child1 = expandTerm(base.getChild(1), exponent);
            result = new Quotient(child0, child1);
            break;

        case RAISEDEXPRESSION:
            child0 = base.getChild(0).copy();
            Product prod = new Product(base.getChild(1).copy(), exponent.copy());
            result = new Power(child0, prod);
            break;

        // A root k√r raised to n becomes r^(n/k), but if the quotient n/k counts as the integer 1,
        // the bare radicand is returned instead.
        case ROOT:
            Root root = (Root) base;
            Quotient quot0 = new Quotient(exponent.copy(), root.getIndex());
            result = root.getRadicand().copy();

            if (quot0.isInteger() && quot0.intValue() == 1)
            {
                break;
            }
            result = new Power(result, quot0);
            break;

        default:
            result = new Power(base.copy(), exponent.copy());
        }
        return result;
    }

    public static ExpandTermRule match(Power power)
    {
        Expression base = power.getChild(0);
        Expression exponent = power.getChild(1);
        ExpandTermRule result = null;

        // A base whose core is negative gives no step.
        if (!base.getCore().isNegative())
        {
            if (skipQuotients && base.getCore().getType() == ExpressionType.QUOTIENT)
            {
                return null;
            }

            switch (base.getType())
            {
            case PRODUCT:
            case QUOTIENT:
            case RAISEDEXPRESSION:
                result = new ExpandTermRule(base, exponent);
                break;

            // Parentheses around a sum stay, since a sum is not distributed over. Any other
            // parenthesized base is expanded through its content.
            case PARENTHESES:
                if (base.getChild(0).getType() != ExpressionType.SUM)
                {
                    result = new ExpandTermRule(base.getChild(0), exponent);
                }
                break;

            default:
                break;
            }

            if (result != null)
            {
                // hidden keeps the power's sign, and computeResult applies it to the expanded
                // result.
                result.setHidden(power.isNegative());
            }
        }
        return result;
    }

    @Override
    protected Expression computeResult()
    {
        Expression res = expandTerm(operands[0], operands[1]);
        res.setNegative(hidden);
        return res;
    }

    public ExpandTermRule matchExpression(final StepContext context)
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
        StatementText result = new StatementText();
        result.appendTranslated("Expand the term", false, false);
        return result;
    }
}
