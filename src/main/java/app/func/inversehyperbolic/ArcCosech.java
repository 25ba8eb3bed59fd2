/*
 * Computes the inverse hyperbolic cosecant by building the quotient 1/x as an expression and
 * delegating to ArcSinh, then applying this object's scale(). It reports type ARCCSCH and prints
 * as arccsch(...), negated when isNegative() is true.
 */
package app.func.inversehyperbolic;

import math.expr.IntegerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Quotient;
import math.expr.trig.TrigFunction;

/**
 * Inverse Hyperbolic Cosecant
 */

public class ArcCosech extends TrigFunction {
    public ArcCosech() {
        setFunctionName("arccsch");
    }

    public ArcCosech(Expression f) {
        super(f, "arccsch");
    }

    @Override
    public float value() {
        // For operand 2 the quotient is 0.5 and arcsinh(0.5) is about 0.4812, which is then
        // multiplied by scale().
        return new ArcSinh(new Quotient(new IntegerConstant(1),operands[0])).value()*scale();
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.ARCCSCH;
    }

    @Override
    public String toString()
    {
        String s = "arccsch("+ argumentText() + ")";
        return isNegative()?"-"+s:s;
    }

}
