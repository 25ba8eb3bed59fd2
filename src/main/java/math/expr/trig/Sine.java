/*
 * Models the sine of one operand, converting degree operands to radians and snapping to a
 * TrigRules exact value when one matches; for constant angles it derives a sign from the quadrant
 * helper.
 */
package math.expr.trig;

import math.expr.Expression;
import math.expr.ExpressionType;
import mm.rules.trig.TrigRules;

/**
 * Represents sine of an {@code Expression}.
 *
 */
public class Sine extends TrigFunction {


    public Sine() {
        setFunctionName("sin");
    }

    public Sine(Expression theValue) {
        super(theValue, "sin");
    }

    private float sineOf(Expression ex) {

        // signFactor is applied in both branches, so a negated node returns the negated sine.
        if (ex.type() == ExpressionType.DEGREE)
            return ((float) Math.sin(Math.toRadians(ex.value()))) *  signFactor();
        return ((float) Math.sin(ex.value())) *  signFactor();
    }

    @Override
    public float value() {
        float n = sineOf(operands[0]);
        Expression e = TrigRules.exactValue(n);
        if (e != null)
            n = e.value();
        return n;
    }

    @Override
    public ExpressionType type() {
        return ExpressionType.SINUS;
    }

    @Override
    public String toString() {
        String s = "sin(" + argumentText() + ")";
        if (isNegated())
            return "-" + s;
        else
            return s;
    }

    @Override
    public int sign() {
        if (super.sign() == 0 && operands[0].isConstant()) {
            int q = quadrant(operands[0]);
            // A positive operand at pi/2, or a negative one at 3pi/2, sets the stored sign to 0
            // and skips the comparison; otherwise the sign changes only when the two float
            // readings differ.
            if ((q == 2 && operands[0].sign() == 1) || (q == 4 && operands[0].sign() == -1)) {
                setSign(0);
                return super.sign();
            }
            double x = (float) doubleValue();
            double y = sineOf(operands[0]);
            if (x > y) {
                setSign(1);
            } else if (x < y) {
                setSign(-1);
            }
        }
        return super.sign();
    }
    
}
