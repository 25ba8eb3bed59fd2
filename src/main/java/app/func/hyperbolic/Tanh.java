/*
 * Computes the hyperbolic tangent of its single operand through Math.tanh, scaled by scale(). It
 * reports its expression type as TANGENTH and prints as tanh(...), negated when isNegative() is
 * true.
 */
package app.func.hyperbolic;

import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.trig.TrigFunction;

/**
 * Hyperbolic Tangent
 */
public class Tanh extends TrigFunction {
    public Tanh() {
        setFunctionName("tanh");
    }

    public Tanh(Expression f) {
        super(f, "tanh");
    }

    @Override
    public float value() {
        // tanh stays in (-1, 1) before scaling; operand 1 gives about 0.7616 and operand 0 gives
        // 0.
        return (float) Math.tanh(operands[0].value()) * scale();
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.TANGENTH;
    }

    @Override
    public String toString() {
        String s = "tanh(" + argumentText() + ")";
        return isNegative() ? "-" + s : s;
    }
}
