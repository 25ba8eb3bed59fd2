package app.func.inversetrig;

import math.expr.IntegerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Quotient;
import math.expr.trig.TrigFunction;
import mm.rules.trig.TrigRules;

/**
 * Arc Cotangent
 */
public class ArcCot extends TrigFunction {
    public ArcCot() {
        setFunctionName("arccot");
    }

    public ArcCot(Expression f) {
        super(f, "arccot");
    }

    @Override
    public float value() {
        float val = 0;
        // An operand of 0 would make 1/x divide by zero, so pi/2 (about 1.5708) times scale is
        // used directly.
        if ( valueInRadians(operands[0]) == 0)
            val = (float) (Math.PI / 2)*scale();
        else
            val = new ArcTan(new Quotient(new IntegerConstant(1), operands[0])).value() * scale();
        // A matching rule replaces the computed float with its own value.
        Expression substExpr = TrigRules.ruleFor(val);
        val = substExpr != null ? substExpr.value() : val;
        return val;
    }


    @Override
    public ExpressionType getType() {
        return ExpressionType.ARCCOT;
    }

    @Override
    public String toString() {
        String s ="arccot(" + argumentText() + ")";
        return  isNegative()?"-"+s:s;
    }


    @Override
    public int getTrend() {
        // Recomputed only when no trend is stored and the operand is known; otherwise reset to 0.
        if (super.getTrend() == 0 && operands[0].isKnown()) {
            int q = quadrant(operands[0]);
            if (q == 1 || q == 3) // trend of arccot()  is zero if operand is in 1st or 3rd quadrants
                setTrend(0);
            else {
                // In quadrants 2 and 4 the operand's trend passes through unchanged.
                setTrend(operands[0].getTrend());
            }
        } else
            setTrend(0);    // trend of arccot() is zero when a trend is already set or the operand is not known
        return super.getTrend();
    }
}
