/*
 * Computes the inverse hyperbolic cotangent as arctanh of 1/x in logarithmic form, scaled by
 * scale(). getTrend derives the trend from the operand's quadrant and trend. It reports type
 * ARCCOTH and prints as arccoth(...).
 */
package app.func.inversehyperbolic;

import math.expr.IntegerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Quotient;
import math.expr.trig.TrigFunction;

/**
 * Inverse Hyperbolic Cotangent
 */

public class ArcCoth extends TrigFunction {
    public ArcCoth(){
        setFunctionName("arccoth");
    }
    public ArcCoth(Expression f){
        super(f,"arccoth");
    }

    @Override
    public float value() {
        // The reciprocal is evaluated through a Quotient expression, so the division follows that
        // class's rules.
        double y = new Quotient(new IntegerConstant(1),operands[0]).value();
        // For operand 2, y is 0.5, (1.5)/(0.5) is 3, ln 3 is about 1.0986 and half of that is
        // about 0.5493.
        return (float)(0.5*Math.log((1+y)/(1-y))*scale());
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.ARCCOTH;
    }

    @Override
    public String toString()
    {
        String s = "arccoth(" + argumentText() + ")";
        return isNegative()?"-"+s:s;
    }

    @Override
    public int getTrend() {
        // The trend is only derived when no trend is stored yet and the operand is known; in every
        // other case the stored trend is replaced by 0.
        if(super.getTrend() == 0 && operands[0].isKnown()){
            int q = quadrant(operands[0]);
            // In quadrants 1 and 3 the trend is 0; in any other quadrant the operand's own trend
            // is copied.
            if(q == 1 || q == 3)
                setTrend(0);
            else
                setTrend(operands[0].getTrend());
        }else {
            setTrend(0);
        }
        return super.getTrend();
    }
}
