/*
 * Models the cosine of one operand, converting degree operands to radians and snapping the float
 * result to a TrigRules exact value when one matches; for constant angles it also derives a sign
 * from the quadrant helper in TrigFunction.
 */
package math.expr.trig;

import math.expr.Expression;
import math.expr.ExpressionType;
import mm.rules.trig.TrigRules;

/**
 * Represents cosine of an {@code Expression}.
 *
 */
public class Cosine extends TrigFunction {

    public Cosine() {
        setFunctionName("cos");
    }

    public Cosine(Expression theValue) {
        super(theValue, "cos");
    }
    
    /**
     * Both branches apply signFactor, so a negated node yields the negated cosine; for example,
     * 180 degrees gives about -1, or about 1 when negated.
     */
    private float cosineOf(Expression ex) {
        if (ex.type() == ExpressionType.DEGREE)
            return (( (float) Math.cos(Math.toRadians(ex.value()))))* signFactor();
        return ( ( (float) Math.cos(ex.value())))* signFactor();
    }

    @Override
    public float value() {
        float n = cosineOf(operands[0]);
        Expression e = TrigRules.exactValue(n);
        if (e != null)
            n = e.value();
        return n;
    }
    
    @Override
    public double doubleValue() {
        // This skips the exact-value snapping done in value(), so the result is the raw float
        // cosine widened to double.
        float n = cosineOf(operands[0]);
        return n;
    }

    @Override
    public ExpressionType type() {
        return ExpressionType.COSINUS;
    }
 
    @Override
    public String toString() {
        String s = "cos(" + argumentText() + ")";
        if (isNegated())
            return "-" + s;
        else
            return s;
    }

    @Override
    public int sign() {
        if (!super.isConstant() && !this.containsType(ExpressionType.VARIABLE) && operands[0].isConstant()) {
            int q=quadrant(operands[0]);
            // If the angle reduces to 0 with a positive operand sign, or to pi with a negative
            // one, the stored sign is set to 0 and the comparison below is skipped.
            if( (q==1 && operands[0].sign()==1) || (q==3 && operands[0].sign()==-1) ) {
                setSign(0);
                return super.sign();
            }
            double x = (float) doubleValue();
            double y = cosineOf(operands[0]);
            if (x > y) {
                setSign(1);
            } else if (x < y) {
                setSign(-1);
            }
        }
        return super.sign();
    }        
}
