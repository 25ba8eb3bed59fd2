/*
 * Computes the inverse hyperbolic tangent of its single operand in logarithmic form, scaled by
 * scale(). getTrend derives the trend from the operand's quadrant and trend. It reports type
 * ARCTANH and prints as arctanh(...).
 */
package app.func.inversehyperbolic;

import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.trig.TrigFunction;

/**
 * Inverse Hyperbolic Tangent
 */

public class ArcTanh extends TrigFunction {
    public ArcTanh() {
        setFunctionName("arctanh");
    }

    public ArcTanh(Expression f) {
        super(f, "arctanh");
    }

    @Override
    public float value() {
        // For operand 0.5 the ratio is 1.5 / 0.5 = 3, and 0.5 * ln 3 is about 0.5493. Operand 1
        // divides by zero and gives Infinity, and |x| > 1 gives a negative ratio whose log is NaN.
        return (float) (0.5*Math.log((operands[0].value() + 1) / (1 - operands[0].value()))*scale());
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.ARCTANH;
    }

    @Override
    public String toString()
    {
        String s = "arctanh(" + argumentText() + ")";
        return isNegative()?"-"+s:s;
    }

    @Override
    public int getTrend() {
        // The trend is only derived when no trend is stored yet and the operand is known;
        // otherwise it is reset to 0.
        if(super.getTrend()==0 && operands[0].isKnown()) {
            int q = quadrant(operands[0]);
            // Quadrants 2 and 4 give trend 0; any other quadrant copies the operand's trend.
            if (q == 2 || q == 4)
                setTrend(0);
            else
                setTrend(operands[0].getTrend());
        }else {
            setTrend(0);
        }
        return super.getTrend();
    }
}
