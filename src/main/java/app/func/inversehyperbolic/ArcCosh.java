package app.func.inversehyperbolic;

import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.trig.TrigFunction;
import mm.rules.trig.TrigRules;

/**
 * Inverse Hyperbolic Cosine
 */

public class ArcCosh extends TrigFunction {
    public ArcCosh() {
        setFunctionName("arccosh");
    }

    public ArcCosh(Expression f) {
        super(f, "arccosh");
    }

    @Override
    public float value() {
        float val = (float) ( Math.log(operands[0].value() + Math.sqrt(operands[0].value() * operands[0].value() - 1))*scale());
        // A matching rule replaces the computed float with its own value.
        Expression substExpr = TrigRules.ruleFor(val);
        val = substExpr != null ? substExpr.value() : val;
        return val;
    }



    @Override
    public double alternateValue() {
        // For x = 2 this is ln(2 + sqrt(3)), about 1.317; for operands between -1 and 1 the root
        // is NaN.
        return Math.log(operands[0].value() + Math.sqrt(operands[0].value() * operands[0].value() - 1))*scale();
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.ARCCOSH;
    }

    @Override
    public String toString()
    {
        String s ="arccosh(" + argumentText() + ")";
        return  isNegative()?"-"+s:s;
    }

    @Override
    public int getTrend() {
        // Only when nothing is known here, no VARIABLE is contained and the operand is known;
        // otherwise the stored trend is returned unchanged.
        if (!super.isKnown() && !contains(ExpressionType.VARIABLE) && operands[0].isKnown()) {
            int q = quadrant(operands[0]); // find the quadrant
            // trend of arccosh will be zero if operand is in quadrant I and its trend is +ve
            // or if the operand is in quadrant III and its trend is -ve
            if (q == 1 && operands[0].getTrend() == 1 ||
                    q == 3 && operands[0].getTrend() == -1) {
                setTrend(0);
            } else {
                double alternate = (float) alternateValue();
                // Recomputed directly rather than through value(), so rule substitution does not
                // affect the comparison.
                double actual = (float) (Math.acos(operands[0].value()) * scale());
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
