/*
 * Models the tangent as a Sine over a Cosine of the same operand; each of these is already snapped
 * to exact values, and the ratio is snapped again through TrigRules.
 */
package math.expr.trig;

import math.expr.Expression;
import math.expr.ExpressionType;
import mm.rules.trig.TrigRules;

/**
 * Represents tangent of an {@code Expression}.
 *
 */
public class Tangent extends TrigFunction {

    public Tangent() {
        setFunctionName("tan");
    }

    public Tangent(Expression theValue) {
        super(theValue, "tan");
    }

    @Override
    public float value() {
        // signFactor is applied after the ratio, so a negated node returns the negated tangent;
        // for example, a sine of 0.5 over a cosine of 0.5 gives 1, or -1 when negated.
        float n = (float) (new Sine(operands[0]).value() /
                new Cosine(operands[0]).value()) * signFactor();
        Expression e = TrigRules.exactValue(n);
        if (e != null) {
            // The exact value keeps the sign of the ratio, whatever the angle.
            return e.value();
        }
        return n;
    }

    @Override
    public ExpressionType type() {
        return ExpressionType.TANGENT;
    }

    @Override
    public String toString() {
        String s = "tan(" + argumentText() + ")";
        if (isNegated())
            return "-" + s;
        else
            return s;
    }


    @Override
    public int sign() {
        if (super.sign() == 0 && operands[0].isConstant()) {
            int q = quadrant(operands[0]);
            // At pi/2 or 3pi/2 the stored sign is set to 0; any other constant angle takes the
            // operand's sign.
            if (q == 2 || q == 4) {
                setSign(0);
                return super.sign();
            }
            setSign(operands[0].sign());
        }
        return super.sign();
    }    
}
