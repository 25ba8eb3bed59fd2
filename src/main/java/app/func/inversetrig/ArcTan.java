/*
 * Computes the arc tangent of its single operand with Math.atan, scaled by scale(). When
 * TrigRules.ruleFor offers a substitute, value() picks its sign from the operand's quadrant and
 * trend. getTrend uses the same quadrant split. It reports type ARCTAN and prints as arctan(...).
 */
package app.func.inversetrig;

import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.trig.TrigFunction;
import mm.rules.trig.TrigRules;

/**
 * Arc Tangent
 */
public class ArcTan extends TrigFunction {
    public ArcTan() {
        setFunctionName("arctan");
    }

    public ArcTan(Expression f) {
        super(f, "arctan");
    }


    @Override
    public float value() {
        // For operand 1, atan gives about 0.7854 before scaling.
        float val = (float) (Math.atan(operands[0].value()) * scale());
        Expression substExpr = TrigRules.ruleFor(val);
        // If ruleFor returns null, the atan result is kept unchanged.
        if (substExpr != null) {
                // check if the operand is defined
                if (!operands[0].isKnown()) {// if not defined return default value
                    val =  substExpr.value();
                } else {
                    // determine the quadrant
                    int q = quadrant(operands[0]);
                    // if in second or fourth quadrant return -ve or +ve of value according to the trend
                    if (q == 2 || q == 4) {
                        // The substitute is negated and multiplied by the operand's trend. For a
                        // substitute of 0.7854, trend -1 gives 0.7854, trend 1 gives -0.7854 and
                        // trend 0 gives -0.0.
                        val = -substExpr.value() * operands[0].getTrend();
                    } else {
                        val =  substExpr.value();
                    }
                }
            }
        return val;

    }


    @Override
    public ExpressionType getType() {
        return ExpressionType.ARCTAN;
    }

    @Override
    public String toString() {
        String s = "arctan(" + argumentText() + ")";
        return isNegative() ? "-" + s : s;

    }

    @Override
    public int getTrend() {
        // The trend is only derived when no trend is stored yet and the operand is known;
        // otherwise it is reset to 0.
        if (super.getTrend() == 0 && operands[0].isKnown()) {
            int q = quadrant(operands[0]);
            // Quadrants 2 and 4 give trend 0, matching the quadrants where value() flips the
            // substitute's sign; other quadrants copy the operand's trend.
            if (q == 2 || q == 4)
                setTrend(0);
            else
                setTrend(operands[0].getTrend());
        } else {
            setTrend(0);
        }
        return super.getTrend();
    }

}
