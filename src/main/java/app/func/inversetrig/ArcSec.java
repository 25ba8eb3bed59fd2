/*
 * Computes the arc secant by passing the expression 1/x to ArcCos, scaling by scale() and then
 * applying any TrigRules substitute. Its trend is taken straight from the operand. It reports type
 * ARCSEC and prints as arcsec(...).
 */
package app.func.inversetrig;

import math.expr.IntegerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Quotient;
import math.expr.trig.TrigFunction;
import mm.rules.trig.TrigRules;

/**
 * Arc Secant
 */
public class ArcSec extends TrigFunction {
    public ArcSec() {
        setFunctionName("arcsec");
    }

    public ArcSec(Expression f) {
        super(f, "arcsec");
    }

    @Override
    public float value() {
        // For operand 2 the quotient is 0.5 and arccos(0.5) is about 1.0472. ArcCos.value already
        // consults TrigRules once, so the rule lookup runs on the inner result and again on the
        // scaled one.
        float val = new ArcCos(new Quotient(new IntegerConstant(1), operands[0])).value() * scale();
        Expression substExpr = TrigRules.ruleFor(val);
        val = substExpr != null ? substExpr.value() : val;
        return val;
    }


    @Override
    public ExpressionType getType() {
        return ExpressionType.ARCSEC;
    }

    @Override
    public String toString() {
        String s ="arcsec(" + argumentText() + ")";
        return  isNegative()?"-"+s:s;
    }


    /**
     * Returns the operand's trend without calling setTrend, so the stored trend of this object is
     * not changed.
     */
    @Override
    public int getTrend() {
        // the trend of arcsec functions is always same as it's operand
        return operands[0].getTrend();
    }
}
