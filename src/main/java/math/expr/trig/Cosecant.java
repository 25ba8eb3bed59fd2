/*
 * Models the cosecant of one operand as the reciprocal of a Sine built on the same operand, and
 * prints it as csc with a leading minus when negated.
 */
package math.expr.trig;

import math.expr.Expression;
import math.expr.ExpressionType;
import mm.rules.trig.TrigRules;

/**
 * Represents cosecant of an {@code Expression}.
 *
 */
public class Cosecant extends TrigFunction {

    public Cosecant() {
        setFunctionName("csc");
    }

    public Cosecant(Expression theValue) {
        super(theValue, "csc");
    }

    @Override
    public float value() {
        // The division is done in double and then narrowed to float, so a zero sine gives
        // infinity; signFactor flips the result when this node is negative.
        float n = (float) (1.0 / new Sine(operands[0]).value()) * signFactor();
        Expression e = TrigRules.exactValue(n);
        if (e != null)
            n = e.value();
        return n;
    }

    @Override
    public ExpressionType type() {
        return ExpressionType.COSECANT;
    }


    @Override
    public String toString() {
        String s = "csc(" + argumentText() + ")";
        if (isNegated())
            return "-" + s;
        else
            return s;
    }

}
