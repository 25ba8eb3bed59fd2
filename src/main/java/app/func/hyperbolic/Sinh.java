/*
 * Computes the hyperbolic sine of its single operand through Math.sinh, scaled by scale(). It
 * reports its expression type as SINUSH and prints as sinh(...), negated when isNegative() is
 * true.
 */
package app.func.hyperbolic;

import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.trig.TrigFunction;

/**
 * Hyperbolic Sine
 */
public class Sinh extends TrigFunction {
    public Sinh() {
        setFunctionName("sinh");
    }

    public Sinh(Expression f) {
        super(f, "sinh");
    }

    @Override
    public float value() {
        // The double result is cast to float before scaling, so large operands such as 100 (sinh
        // about 1.3e43) overflow to float Infinity.
        return (float) Math.sinh(operands[0].value()) * scale();
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.SINUSH;
    }


    @Override
    public String toString() {
        String s = "sinh(" + argumentText() + ")";
        return isNegative() ? "-" + s : s;

    }
}
