/*
 * Computes the inverse hyperbolic secant of its single operand from the logarithmic formula,
 * scaled by scale(). Its trend is taken straight from the operand. It reports type ARCSECH and
 * prints as arcsech(...).
 */
package app.func.inversehyperbolic;

import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.trig.TrigFunction;

/**
 * Inverse Hyperbolic Secant
 */

public class ArcSech extends TrigFunction {
    public ArcSech(){
        setFunctionName("arcsech");
    }
    public ArcSech(Expression f){
        super(f,"arcsech");
    }

    @Override
    public float value() {
        // Evaluated from the logarithmic form ln((1 + sqrt(1 - x^2)) / x).
        float x = operands[0].value();
        // For x = 0.5, sqrt(0.75) is about 0.8660, 1.8660 / 0.5 is about 3.732 and its log is
        // about 1.3170. When |x| > 1 the square root is NaN; at x = 0 the division gives Infinity.
        return (float) (Math.log((1 + Math.sqrt(1 - x * x)) / x) * scale());
    }


    @Override
    public ExpressionType getType() {
        return ExpressionType.ARCSECH;
    }
    @Override
    public String toString()
    {
        String s = "arcsech(" + argumentText() + ")";
        return isNegative()?"-"+s:s;
    }

    @Override
    public int getTrend() {
        // Returns the operand's trend without calling setTrend, so this object's stored trend is
        // left as it was.
        return operands[0].getTrend();
    }
}
