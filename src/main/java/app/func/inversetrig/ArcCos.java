package app.func.inversetrig;

import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.trig.TrigFunction;
import mm.rules.trig.TrigRules;

/**
 * Arc Cosine
 */
public class ArcCos extends TrigFunction {
    public ArcCos() {
        setFunctionName("arccos");
    }

    public ArcCos(Expression f) {
        super(f, "arccos");
    }


    @Override
    public float value() {
        // Math.acos returns NaN for inputs outside -1..1, and scaling keeps it NaN.
        float val = (float) Math.acos(valueInRadians(operands[0]));
        val = val*scale();
        // A matching rule replaces the computed float with its own value.
        Expression substExpr = TrigRules.ruleFor(val);
        val = substExpr != null ? substExpr.value() : val;
        return val;
    }


    @Override
    public double alternateValue() {
        // For x = 0.5 this is acos(0.5), about 1.047; for operands outside -1..1 the result
        // is NaN.
        return Math.acos(operands[0].alternateValue()) * scale();
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.ARCCOS;
    }

    public String toString() {
        String s = "arccos(" + argumentText() + ")";
        return isNegative() ? "-" + s : s;
    }


    @Override
    public int getTrend() {
        // if operand is something VARIABLE or is a function of VARIABLE
        // trend need not be computed
        if (!super.isKnown() && !contains(ExpressionType.VARIABLE) && operands[0].isKnown()){
            int q = quadrant(operands[0]); // find the quadrant
            // trend of arccos will be zero if operand is in quadrant I and its trend is +ve
            // or if the operand is in quadrant III and its trend is -ve
            if (q == 1 && operands[0].getTrend() == 1 ||
                    q == 3 && operands[0].getTrend() == -1) {
                setTrend(0);
            } else {
                // Both sides are narrowed to float, so differences below float precision count as
                // equal.
                double alternate = (float) alternateValue();
                double actual = (float) value();
                // Equal or NaN values match neither branch, leaving the previous trend in place.
                if (alternate > actual) { // if the alternate value is greater than the actual value
                    setTrend(1);    // trend is +ve
                } else if (alternate < actual) { // if the alternate value is lesser than the actual value
                    setTrend(-1);   // trend is -ve
                }
            }
        }
        return super.getTrend();
    }
}
