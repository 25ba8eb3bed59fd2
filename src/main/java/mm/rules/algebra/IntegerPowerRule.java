/*
 * Evaluates powers with integer or trivial operands: 0 to a positive or variable exponent, 1 to a
 * constant exponent, anything to 0 or 1, and an integer to a non-negative integer. match decides
 * whether the power qualifies, and for the last group it computes the result once to reject values
 * that overflowed. computeResult copies the power and picks the value by the same cases. The sign
 * of the power node carries over to the result.
 */
package mm.rules.algebra;

import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;
import mm.ui.ExpressionScreen;

/**
 * IntegerPowerRule A^n
 */
public class IntegerPowerRule extends BaseStep implements StepFactory
{
    public IntegerPowerRule()
    {
    }

    private IntegerPowerRule(Power expression)
    {
        super(new Expression[1]);
        operands[0] = expression;
    }

    public static IntegerPowerRule match(Power power, Evaluator evaluator)
    {
        Expression base = power.getChild(0);
        Expression exponent = power.getChild(1);
        IntegerPowerRule result = null;

        // Discards parentheses.
        if (exponent.getType() == ExpressionType.PARENTHESES)
        {
            exponent = exponent.getChild(0);
        }

        // 0^x, where x contains a variable and exact mode is not enabled.
        if (base.getType() == ExpressionType.INTEGER && (base.intValue() == 0
                && exponent.containsType(ExpressionType.VARIABLE) && !ExpressionScreen.isExactMode()))
        {
            result = new IntegerPowerRule(power);
        }

        // 0^n (where n > 0)
        else if (base.getType() == ExpressionType.INTEGER && (base.intValue() == 0 && exponent.isNumeric()
                && exponent.floatValue() > 0))
        {
            // A negative or zero numeric exponent does not match here, but 0^0 reaches the integer
            // group below and evaluates to 1 in computeResult.
            result = new IntegerPowerRule(power);
        }

        // n^m (where m >= 0)
        else if ((exponent.getType() == ExpressionType.INTEGER && !exponent.isNegative()
                && base instanceof IntegerConstant)

                // n^1, n^0
                || (exponent.getType() == ExpressionType.INTEGER && (exponent.intValue() == 1
                || exponent.intValue() == 0))

                // pi^1, pi^0
                || (exponent.getType() == ExpressionType.PI && (exponent.intValue() == 1
                || exponent.intValue() == 0))

                // 1^m
                || (base.getType() == ExpressionType.INTEGER && base.intValue() == 1
                        && !exponent.containsType(ExpressionType.INFINITY)
                        && !exponent.containsType(ExpressionType.VARIABLE)
                        && evaluator.isUnsolved(exponent)))
        {
            // The power must contain a variable or have a numeric value that is not NaN.
            if (power.containsType(ExpressionType.VARIABLE) || !Float.isNaN(power.floatValue()))
            {
                result = new IntegerPowerRule(power);
                // computeResult runs here already, because the int result of StrictMath.pow can
                // only be checked after it is computed.
                Expression res = result.computeResult();

                // Discard possible overflow.
                if (res.isInteger() && (res.floatValue() == 2.1474836E09F
                        || res.floatValue() == -2.1474836E09F))
                {
                    result = null;
                }
            }
        }
        return result;
    }

    @Override
    public Expression computeResult()
    {
        // Works on a copy, so operands[0] keeps its parentheses and sign.
        Power result = (Power) operands[0].copy();
        Expression base = result.getChild(0);
        Expression exponent = result.getChild(1);
        Expression power;

        // Discards parentheses.
        if (exponent.getType() == ExpressionType.PARENTHESES)
        {
            exponent = exponent.getChild(0);
        }

        // 0^n (where n > 0)
        if (base.getType() == ExpressionType.INTEGER && base.intValue() == 0
                && !(exponent.getType() == ExpressionType.INTEGER && exponent.intValue() == 0))
        {
            // Any exponent other than the integer 0 gives 0, including a variable exponent
            // accepted by match.
            power = new IntegerConstant(0);
        }

        // 1^n
        else if (base.getType() == ExpressionType.INTEGER && ((IntegerConstant) base).getValue() == 1)
        {
            if (hidden)
            {
                new IntegerConstant(-1);
            }
            power = new IntegerConstant(1);
        }

        // n^0
        else if (((IntegerConstant) exponent).getValue() == 0)
        {
            if (hidden)
            {
                new IntegerConstant(-1);
            }
            power = new IntegerConstant(1);
        }

        // n^1
        else  if (((IntegerConstant) exponent).getValue() == 1)
        {
            // n^1 returns a copy of the base with its own sign. Like the n^0 case, this relies on
            // the exponent being an IntegerConstant for the cast above.
            power = base.copy().setNegative(base.isNegative());
        }

        // n^m, where n and m are integers.
        else
        {
            // Both operands are IntegerConstant here; for example, 3^4 gives 81.0, which is cast to 81.
            int value = (int) StrictMath.pow(((IntegerConstant) base).getValue(), ((IntegerConstant) exponent).getValue());
            // hidden flips the sign of the computed value.
            value = (hidden) ? value * -1 : value;
            power = new IntegerConstant(value);
        }
        // The power's mark moves to the result, and its sign is combined by XOR, so -(2^3) gives
        // -8.
        power.setMark(result.getMark());
        power.setNegative(result.isNegative() ^ power.isNegative());
        return power;
    }

    public IntegerPowerRule matchExpression(final StepContext context)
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
        result.appendTranslated("Calculate", false, true);
        // Reads as "Calculate base to the power of exponent" and uses both children of the power.
        result.appendExpression(operands[0].getChild(0));
        result.appendTranslated("to the power of", true, true);
        result.appendExpression(operands[0].getChild(1));
        return result;
    }
}
