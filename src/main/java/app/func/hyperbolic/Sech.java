/*
 * Computes the hyperbolic secant of its single operand as the reciprocal of Math.cosh, scaled by
 * scale(). It reports its expression type as SECANTH and prints as sech(...), negated when
 * isNegative() is true.
 */
package app.func.hyperbolic;

import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.trig.TrigFunction;

/**
 * Hyperbolic Secant
 */
public class Sech extends TrigFunction {
    public Sech() {
        setFunctionName("sech");
    }

    public Sech(Expression f) {
        super(f, "sech");
    }

    @Override
    public float value() {
        // Because cosh is at least 1, the reciprocal stays in (0, 1] for finite input; operand 1
        // gives about 0.6481.
        return (float) (1 / Math.cosh(operands[0].value())) * scale();
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.SECANTH;
    }

    public String toString() {
        String s = "sech(" + argumentText() + ")";
        return isNegative() ? "-" + s : s;

    }


}
