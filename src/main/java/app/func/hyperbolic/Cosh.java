/*
 * Computes the hyperbolic cosine of its single operand through Math.cosh, scaled by scale(). It
 * reports its expression type as COSINUSH and prints as cosh(...), negated when isNegative() is
 * true.
 */
package app.func.hyperbolic;

import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.trig.TrigFunction;

/**
 * Hyperbolic Cosine
 */
public class Cosh extends TrigFunction {
    public Cosh() {
        setFunctionName("cosh");
    }

    public Cosh(Expression f) {
        super(f, "cosh");
    }

    @Override
    public float value() {
        // cosh is at least 1 for finite input, so for example operand 0 gives 1 and operand 1
        // gives about 1.5431.
        return (float) Math.cosh(operands[0].value()) * scale();
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.COSINUSH;
    }

    public String toString() {
        String s = "cosh(" + argumentText() + ")";
        return isNegative() ? "-" + s : s;

    }
}
