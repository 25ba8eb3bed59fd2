/*
 * create decides which rewrite applies and stores it with a flag that tells describe whether an
 * exact value or a radian conversion was found. Inverse functions of constants are looked up in
 * TrigRules.ruleFor. Forward functions of degree angles are evaluated as floats by valueOf and
 * matched by exactValue, which TrigAngleSumRule uses as well.
 */
package mm.model.trig;

import java.util.EnumSet;

import algebra.solver.ExpressionCompare;
import app.model.BaseStep;
import math.base.StatementText;
import math.expr.Constant;
import math.expr.IntegerConstant;
import math.expr.Pi;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.trig.TrigFunction;
import mm.rules.trig.TrigRules;

/**
 * Works out a trig function of an angle given in degrees: the exact value when the angle has one
 * (tan(240°) = √3), otherwise the same function of the angle in radians (sin(20°) = sin(π/9)).
 * An inverse trig function of a constant gets its exact angle when it has one (arcsin(1) = π/2).
 */
public class TrigDegreeRule extends BaseStep {

    /**
     * The rewritten expression, worked out in create.
     */
    private final Expression converted;

    /**
     * True when converted is the exact value of the function, false when it is the function of
     * the angle in radians.
     */
    private final boolean exact;

    private TrigDegreeRule(TrigFunction t, Expression converted, boolean exact) {
        super(t);
        this.converted = converted;
        this.exact = exact;
    }

    /**
     * Returns a step for sin, cos, tan, cot, sec or csc of a degree angle, or for an inverse trig
     * function of a constant whose angle is in the TrigRules table; null otherwise.
     */
    public static TrigDegreeRule create(TrigFunction t) {
        Expression arg = t.getChild(0).stripParentheses();
        // The range covers every type declared from ARCSIN to ARCCSC; arcsin(1) has the value
        // 1.5708, which ruleFor matches as π/2.
        if (EnumSet.range(ExpressionType.ARCSIN, ExpressionType.ARCCSC).contains(t.getType()) && arg.isConstant()) {
            Expression angle = TrigRules.ruleFor(t.value());
            return angle == null ? null : new TrigDegreeRule(t, angle, true);
        }
        // Forward functions apply only when the argument, with parentheses stripped, is a degree
        // angle.
        if (arg.getType() != ExpressionType.DEGREE) {
            return null;
        }
        switch (t.getType()) {
        case SINUS:
        case COSINUS:
        case TANGENT:
        case COTANGENT:
        case SECANT:
        case COSECANT:
            break;
        default:
            return null;
        }
        // For tan(240°) the angle is 4.18879 radians and the float value 1.7320508, which
        // exactValue matches as √3.
        Expression value = exactValue(valueOf(t.getType(), Math.toRadians(arg.value())) * t.signFactor());
        if (value != null) {
            return new TrigDegreeRule(t, value, true);
        }
        // Without an exact value, the same function takes the angle in radians: cos(10°) becomes
        // cos(π/18).
        TrigFunction inRadians = (TrigFunction) t.copy();
        inRadians.setChild(0, toRadians(arg));
        return new TrigDegreeRule(t, inRadians, false);
    }

    /**
     * The value of sin, cos, tan, cot, sec or csc at an angle in radians.
     */
    static float valueOf(ExpressionType type, double radians) {
        switch (type) {
        case SINUS:
            return (float) Math.sin(radians);
        case COSINUS:
            return (float) Math.cos(radians);
        case TANGENT:
            return (float) Math.tan(radians);
        case COTANGENT:
            // At 0 radians this is 1/0, infinite, which exactValue rejects.
            return (float) (1 / Math.tan(radians));
        case SECANT:
            return (float) (1 / Math.cos(radians));
        default:
            return (float) (1 / Math.sin(radians));
        }
    }

    /**
     * The exact form of a trig value: an integer, or an entry of the TrigRules table such as
     * √3/2. Null when the value is undefined, too large, or has no exact form.
     */
    static Expression exactValue(float v) {
        // tan(90°) in floating point is about 1.6e16 rather than infinite, so the size bound
        // rejects it too.
        if (Float.isNaN(v) || Float.isInfinite(v) || Math.abs(v) > 1.0E6f) {
            return null;
        }
        // Integers are tried before the table, and the sign goes on the constant as a flag: -1
        // becomes 1 marked negative.
        int n = Math.round(v);
        if (ExpressionCompare.nearlyEqual(v, n)) {
            return new IntegerConstant(Math.abs(n)).setNegative(n < 0);
        }
        // The table gets the magnitude, and the sign of v is put back, so -0.5 gives 1/2 marked
        // negative.
        Expression e = TrigRules.exactValue(Math.abs(v));
        return e == null ? null : e.copy().setNegative(v < 0);
    }

    /**
     * An angle of d degrees is d·π/180 radians, with the fraction reduced: 240° gives 4π/3. A
     * non-integer angle gives its decimal value in radians.
     */
    private static Expression toRadians(Expression degrees) {
        float d = degrees.value();
        int n = Math.round(d);
        if (!ExpressionCompare.nearlyEqual(d, n)) {
            // 22.5° gives the decimal 0.3926991 radians, with no π form.
            return new Constant((float) Math.toRadians(d));
        }
        if (n == 0) {
            return new IntegerConstant(0);
        }
        int num = Math.abs(n);
        int den = 180;
        int a = num, b = den;
        // Euclid's algorithm leaves the greatest common divisor in a: for 240 and 180 it is 60, so
        // 240° becomes 4π/3; for 180 it is 180, giving π.
        while (b != 0) {
            int r = a % b;
            a = b;
            b = r;
        }
        num /= a;
        den /= a;
        Expression pi = num == 1 ? new Pi() : new Product(new IntegerConstant(num), new Pi());
        Expression rad = den == 1 ? pi : new Quotient(pi, new IntegerConstant(den));
        // A negative angle marks the whole result negative: -90° gives π/2 marked negative.
        return rad.setNegative(n < 0);
    }

    @Override
    protected Expression computeResult() {
        return converted.copy();
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        // The exact case shows the function and its value; otherwise only the angle conversion is
        // shown, since converted.getChild(0) is the new radian argument.
        if (exact) {
            text.appendTranslated("The value of", false, true);
            text.appendExpression(operands[0]);
            text.appendTranslated("is", true, true);
            text.appendExpression(converted);
        } else {
            text.appendTranslated("Convert", false, true);
            text.appendExpression(operands[0].getChild(0));
            text.appendText(" = ");
            text.appendExpression(converted.getChild(0));
        }
        return text;
    }
}
