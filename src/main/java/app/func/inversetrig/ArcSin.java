package app.func.inversetrig;

import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.trig.TrigFunction;
import mm.rules.trig.TrigRules;

/**
 * Arc Sine
 */
public class ArcSin extends TrigFunction {
    public ArcSin() {
        setFunctionName("arcsin");
    }

    public ArcSin(Expression f) {
        super(f, "arcsin");
    }


    @Override
    public float value() {
        // Math.asin returns NaN for inputs outside -1..1, and scaling keeps it NaN.
        float val = (float) Math.asin(valueInRadians(operands[0]));
        val = val*scale();
        Expression substExpr = TrigRules.ruleFor(val);
        val = substExpr != null ? substExpr.value() : val;
        return val;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.ARCSIN;
    }

    public String toString() {
        String s = "arcsin(" + argumentText() + ")";
        return isNegative() ? "-" + s : s;

    }

    @Override
    public int getTrend() {
        // Recomputed only when no trend is stored and the operand is known.
        if (super.getTrend() == 0 && operands[0].isKnown()) {
            int q = quadrant(operands[0]);
            if (q == 2 && operands[0].getTrend() == 1 || q == 4 && operands[0].getTrend() == -1) {
                setTrend(0);
            } else {
                double alternate = (float) alternateValue();
                // Recomputes asin directly rather than calling value(), so rule substitution does
                // not affect the comparison.
                double actual = (float) (Math.asin(valueInRadians(operands[0])) * scale());
                // Equal or NaN values match neither branch, so the trend stays 0.
                if (alternate > actual) { // if the alternate value is greater than the actual value
                    setTrend(1);            // trend is +ve
                } else if (alternate < actual) { // if the alternate value is lesser than the actual value
                    setTrend(-1);           // trend is -ve
                }
            }
        } else {
            // Also reached when a trend is already stored: it is cleared, not kept.
            setTrend(0);    // trend is zero when a trend is already set or the operand is not known
        }
        return super.getTrend();
    }
}
