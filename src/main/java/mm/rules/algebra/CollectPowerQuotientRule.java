/*
 * Turns a quotient whose numerator and denominator each hold one power with a variable, such as
 * (x^n)/(y^n), into (x/y)^n. Any other factors are pulled out as a leading coefficient.
 * collectQuotient does all the matching and rebuilding, and it returns null whenever the shape
 * does not fit. tryCreate runs it on a copy and wraps a non-null result in a step, while
 * computeResult hands back a copy of that stored result carrying the quotient's sign. tryCreate
 * reads the public static enabled flag on every call.
 */
package mm.rules.algebra;

import java.util.ArrayList;
import java.util.List;

import algebra.solver.ExpressionUtil;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Sum;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;

/**
 * Collects (a^n)/(b^n) into (a/b)^n.
 */
public class CollectPowerQuotientRule extends BaseStep implements StepFactory
{
    /**
     * tryCreate builds a step only while this is false, so setting it to true stops the rule from
     * matching.
     */
    public static boolean enabled = true;
    /**
     * The finished (a/b)^n form is built once when the step is created and is copied on every
     * computeResult call.
     */
    private final Expression expression;

    private CollectPowerQuotientRule(Expression quotient, Expression expr)
    {
        super(new Expression[1]);
        operands[0] = quotient;
        expression = expr;
    }

    /**
     * Returns null for anything but a quotient. It also returns null when the numerator or
     * denominator is neither a power nor a product, when a product holds two variable-containing
     * powers, or when either side has no such power. Factors other than the chosen power go into
     * two lists: numerator leftovers multiply the result and denominator leftovers divide it.
     */
    public static Expression collectQuotient(Expression quotient)
    {
        if (quotient.getType() == ExpressionType.QUOTIENT)
        {
            Expression numerator = quotient.getChild(0);
            Expression denominator = quotient.getChild(1);
            Power numPower;
            Power denomPower;
            List<Expression> nonConstantRadicands = new ArrayList<>();
            List<Expression> constantRadicands = new ArrayList<>();

            if (numerator.getType() == ExpressionType.PRODUCT)
            {
                // Stays null if the product holds no variable-containing power, and that makes the
                // check further down return null.
                numPower = null;
                for (int i = 0; i < numerator.getChildCount(); i++)
                {
                    if (!numerator.getChild(i).containsType(ExpressionType.VARIABLE))
                    {
                        // Variable-free numerator factors, and variable factors that are not the
                        // power, go into nonConstantRadicands and end up as an extra numerator
                        // factor of the result.
                        nonConstantRadicands.add(numerator.getChild(i));
                    }
                    else if (numerator.getChild(i).getType() == ExpressionType.RAISEDEXPRESSION)
                    {
                        // A second variable power in the numerator leaves no single base to
                        // collect, so the rule gives up.
                        if (numPower != null)
                        {
                            return null;
                        }
                        numPower = (Power) numerator.getChild(i);
                    }
                    else
                    {
                        nonConstantRadicands.add(numerator.getChild(i));
                    }
                }
            }
            else if (numerator.getType() == ExpressionType.RAISEDEXPRESSION)
            {
                numPower = (Power) numerator;
            }
            else
            {
                return null;
            }

            if (denominator.getType() == ExpressionType.PRODUCT)
            {
                denomPower = null;
                for (int i = 0; i < denominator.getChildCount(); i++)
                {
                    if (!denominator.getChild(i).containsType(ExpressionType.VARIABLE))
                    {
                        // Variable-free denominator factors, and variable factors that are not the
                        // power, end up dividing the result.
                        constantRadicands.add(denominator.getChild(i));
                    }
                    else if (denominator.getChild(i).getType() == ExpressionType.RAISEDEXPRESSION)
                    {
                        // The denominator follows the same rule and allows only one variable
                        // power.
                        if (denomPower != null)
                        {
                            return null;
                        }
                        denomPower = (Power) denominator.getChild(i);
                    }
                    else
                    {
                        constantRadicands.add(denominator.getChild(i));
                    }
                }
            }
            else if (denominator.getType() == ExpressionType.RAISEDEXPRESSION)
            {
                denomPower = (Power) denominator;
            }
            else
            {
                return null;
            }

            // The numerator's base must contain a variable, but for the denominator it is checked
            // on the whole power, exponent included.
            if (numPower != null && denomPower != null && numPower.getBase().containsType(ExpressionType.VARIABLE)
                    && denomPower.containsType(ExpressionType.VARIABLE))
            {
                Evaluator subEvaluator;
                Expression numeratorBase = numPower.getChild(0);
                Expression denominatorBase = denomPower.getChild(0);
                Expression numExp = numPower.getChild(1);
                Expression denomExp = denomPower.getChild(1);

                // Exponents are compared by tree depth. At equal depth they must be the same
                // exponent, which becomes the shared one.
                if (denomExp.getDepth() == numExp.getDepth() && !algebra.solver.ExpressionCompare.isEquivalent(numExp, denomExp))
                    return null;
                // When the exponents differ, the one of lower depth becomes the shared exponent r.
                // The remaining part of the other side is split off, using a^p/b^q = (a/b)^r times
                // a^(p-r) in the numerator or times 1/b^(q-r) in the denominator.
                if (denomExp.getDepth() != numExp.getDepth())
                {
                    if (denomExp.getDepth() > numExp.getDepth())
                    {
                        Power power2 = new Power(denominatorBase, new Sum(denomExp, numExp.copy().negate()));

                        subEvaluator = new Evaluator();
                        // A fresh Evaluator tries to simplify the leftover power. If collectSteps
                        // returns null the unsimplified power is kept, otherwise its first element
                        // is used.
                        Object[] simplified = subEvaluator.collectSteps(power2, 0);
                        constantRadicands.add(simplified == null ? power2 : (Expression) simplified[0]);
                    }
                    else
                    {
                        Power power1 = new Power(numeratorBase, new Sum(numExp, denomExp.copy().negate()));

                        subEvaluator = new Evaluator();
                        Object[] simplified = subEvaluator.collectSteps(power1, 0);
                        nonConstantRadicands.add(simplified == null ? power1 : (Expression) simplified[0]);
                        // The denominator's exponent is now the shared one for (a/b)^r.
                        numExp = denomExp;
                    }
                }

                // The two bases are used directly as numerator and denominator, so (x^n)/(y^n)
                // with no other factors returns (x/y)^n.
                Quotient quotient1 = new Quotient(numeratorBase, denominatorBase);
                if (nonConstantRadicands.isEmpty() && constantRadicands.isEmpty())
                {
                    return new Power(quotient1, numExp);
                }
                // Example: (3x^n)/(y^n) gives 3*(x/y)^n.
                if (!nonConstantRadicands.isEmpty() && constantRadicands.isEmpty())
                {
                    return new Product(ExpressionUtil.toProduct(nonConstantRadicands),
                            new Power(quotient1, numExp));
                }
                // Example: (x^n)/(2y^n) gives (1/2)*(x/y)^n.
                if (nonConstantRadicands.isEmpty() && !constantRadicands.isEmpty())
                {
                    return new Product(new Quotient(new IntegerConstant(1),
                            ExpressionUtil.toProduct(constantRadicands)), new Power(quotient1, numExp));
                }

                // With both lists filled, (3x^n)/(2y^n) gives (3/2)*(x/y)^n.
                return new Product(
                        new Quotient(ExpressionUtil.toProduct(nonConstantRadicands),
                                ExpressionUtil.toProduct(constantRadicands)),
                        new Power(quotient1, numExp));
            }
        }
        return null;
    }

    /**
     * Returns null while enabled is true or when collectQuotient finds no match. collectQuotient
     * reuses child nodes of its argument in the result, so it is given a copy rather than the
     * operand itself.
     */
    public static CollectPowerQuotientRule tryCreate(Quotient quotient)
    {
        CollectPowerQuotientRule result = null;

        if (!enabled)
        {
            Expression expr = collectQuotient(quotient.copy());
            if (expr != null)
            {
                result = new CollectPowerQuotientRule(quotient, expr);
                if (result != null)
                {
                    // hidden keeps the quotient's sign, and computeResult applies it to the copied
                    // result, so -((x^n)/(y^n)) yields -(x/y)^n.
                    result.setHidden(quotient.isNegative());
                }
            }
        }
        return result;
    }

    @Override
    protected Expression computeResult()
    {
        Expression res = expression.copy();
        res.setNegative(hidden);
        return res;
    }

    /**
     * Only quotient nodes are tried, and anything else gives null, which means no step.
     */
    public CollectPowerQuotientRule matchExpression(final StepContext context)
    {
        final Expression expression = context.getExpression();
        return (expression.getType() != ExpressionType.QUOTIENT) ? null : tryCreate((Quotient) expression);
    }

    @Override
    public Step apply(StepContext context)
    {
        return matchExpression(context);
    }

    @Override
    public StatementText describe()
    {
        // The text shows the general identity rather than the matched expression.
        StatementText result = new StatementText();
        result.appendTranslated("Collect", false, true);
        result.appendText(" (a^n)/(b^n) = (a/b)^n ");
        return result;
    }
}
