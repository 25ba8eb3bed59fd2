/*
 * Models the secant as the reciprocal of a Cosine on the same operand, correcting the sign of a
 * matched exact value by quadrant.
 */
package math.expr.trig;

import math.expr.Expression;
import math.expr.ExpressionType;
import mm.rules.trig.TrigRules;

/**
 * Represents secant of an {@code Expression}.
 *
 */
public class Secant extends TrigFunction {

    public Secant() {
        setFunctionName("sec");
    }
    
    public Secant(Expression theValue) {
        super(theValue, "sec");
    }

    @Override
    public float value() {
        float n = (float) (1.0 / new Cosine(operands[0]).value()) * signFactor();
        Expression e = TrigRules.exactValue(n);
        if (e != null) {
            // quadrant returns 0 for any operand that contains a variable, so the NaN branch is
            // reached only by non-constant, variable-free operands that reduce to pi/2 or 3pi/2.
            int q = quadrant(operands[0]);
            if (operands[0].isConstant()) {
                if (q == 2)
                    return -e.value() * operands[0].sign();
                if (q == 4)
                    return e.value() * operands[0].sign();
            } else {
                if (q == 2 || q == 4)
                    return Float.NaN;
            }
            return e.value();
        }
        return n;
    }

    @Override
    public ExpressionType type() {
        return ExpressionType.SECANT;
    }

    @Override
    public String toString() {
        String s = "sec(" + argumentText() + ")";
        if (isNegated())
            return "-" + s;
        else
            return s;
    }

    @Override
    public int sign() {
        // The sign is read straight from the operand, with no quadrant check.
        return operands[0].sign();
    }


}
