/*
 * Computes the arc cosecant by passing the expression 1/x to ArcSin and scaling the result by
 * scale(). It then asks TrigRules.ruleFor for a substitute expression. It reports type ARCCSC and
 * prints as arccsc(...).
 */
package app.func.inversetrig;

import math.expr.IntegerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Quotient;
import math.expr.trig.TrigFunction;
import mm.rules.trig.TrigRules;

/**
 * Arc Cosecant
 */
public class ArcCosec extends TrigFunction {
    public ArcCosec() {
        setFunctionName("arccsc");
    }

    public ArcCosec(Expression f) {
        super(f, "arccsc");
    }

    @Override
    public float value() {
        // For operand 2 the quotient is 0.5 and arcsin(0.5) is about 0.5236.
        float val = new ArcSin(new Quotient(new IntegerConstant(1), operands[0])).value();
        val = val*scale();
        // When ruleFor returns a non-null expression, that expression's value replaces the
        // computed one; on null the computed value is kept.
        Expression substExpr = TrigRules.ruleFor(val);
        val = substExpr != null ? substExpr.value() : val;
        return val;
    }


    @Override
    public ExpressionType getType() {
        return ExpressionType.ARCCSC;
    }

    public String toString() {
        String s = "arccsc(" + argumentText() + ")";
        return isNegative() ? "-" + s : s;

    }

}
