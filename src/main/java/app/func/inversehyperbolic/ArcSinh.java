package app.func.inversehyperbolic;

import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.trig.TrigFunction;

/**
 * Inverse Hyperbolic Sine Function
 */

public class ArcSinh extends TrigFunction {
    public ArcSinh(){
        setFunctionName("arcsinh");
    }
    public ArcSinh(Expression f){
        super(f,"arcsinh");
    }

    @Override
    public float value() {
        // Defined for every real operand; for x = 1 this is ln(1 + sqrt(2)), about 0.8814.
        return (float) (Math.log(operands[0].value() + Math.sqrt(operands[0].value() * operands[0].value() + 1))*scale());
    }


    @Override
    public ExpressionType getType() {
        return ExpressionType.ARCSINH;
    }

    @Override
    public String toString()
    {
        String s = "arcsinh(" + argumentText() + ")";
        return isNegative()?"-"+s:s;
    }

    @Override
    public int getTrend() {
        // Recomputed only when no trend is stored and the operand is known.
        if(super.getTrend() == 0 && operands[0].isKnown()){
            int q = quadrant(operands[0]);
            if (q == 2 && operands[0].getTrend() == 1 || q == 4 && operands[0].getTrend() == -1) {
                setTrend(0);
            } else {
                double alternate = (float) alternateValue();
                // value() here applies no rule substitution, so the comparison uses the raw
                // formula.
                double actual = value();
                // Equal or NaN values match neither branch, so the trend stays 0.
                if (alternate > actual) { // if the alternate value is greater than the actual value
                    setTrend(1);            // trend is +ve
                } else if (alternate < actual) { // if the alternate value is lesser than the actual value
                    setTrend(-1);           // trend is -ve
                }
            }
        }else {
            // Also reached when a trend is already stored: it is cleared, not kept.
            setTrend(0);    // trend is zero when a trend is already set or the operand is not known
        }
        return super.getTrend();
    }
}
