/*
 * Computes the hyperbolic cosecant of its single operand as the reciprocal of Math.sinh, scaled by
 * scale(). It reports its expression type as COSECANTH and prints as csch(...), with a leading
 * minus sign when isNegative() is true.
 */
package app.func.hyperbolic;

import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.trig.TrigFunction;

/**
 * Hyperbolic Cosecant
 */
public class Cosech extends TrigFunction {
    public Cosech() {
        setFunctionName("csch");
    }

    public Cosech(Expression f) {
        super(f, "csch");
    }

    @Override
    public float value() {
        // For operand 1, sinh gives about 1.1752 and the reciprocal is about 0.8509. At operand 0,
        // sinh is 0 and the double division yields Infinity.
        return (float) (1 / Math.sinh(operands[0].value())) * scale();
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.COSECANTH;
    }

    public String toString() {
        String s = "csch(" + argumentText() + ")";
        return isNegative() ? "-" + s : s;

    }
}
