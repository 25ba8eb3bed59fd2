/*
 * Computes the hyperbolic cotangent of its single operand as the reciprocal of Math.tanh, scaled
 * by scale(). It reports its expression type as COTANGENTH and prints as coth(...), negated when
 * isNegative() is true.
 */
package app.func.hyperbolic;

import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.trig.TrigFunction;

/**
 * Hyperbolic Cotangent
 */
public class Coth extends TrigFunction {
    public Coth() {
        setFunctionName("coth");
    }

    public Coth(Expression f) {
        super(f, "coth");
    }

    @Override
    public float value() {
        // For operand 1, tanh gives about 0.7616 and coth is about 1.313. At operand 0, tanh is 0
        // and the division yields Infinity.
        return (float) (1 / Math.tanh(operands[0].value())) * scale();
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.COTANGENTH;
    }

    public String toString() {
        String s = "coth(" + argumentText() + ")";
        return isNegative() ? "-" + s : s;

    }
}
