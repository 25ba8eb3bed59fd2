/*
 * Euler's number as a leaf. magnitude gives Math.E rounded to float, doubleValue gives the full
 * double value with the negative flag as its sign, and isExact reports the value as inexact.
 */
package math.expr;

/**
 * Euler's number e.
 */
public class EulerConstant extends NumericConstant {

    private static final long serialVersionUID = 1L;

    public EulerConstant() {
    }

    @Override
    protected float magnitude() {
        // Float rounding keeps about seven digits; doubleValue does not widen this rounded value
        // but uses Math.E directly.
        return (float) Math.E;
    }

    @Override
    public double doubleValue() {
        return negative ? -Math.E : Math.E;
    }

    /** e is irrational, so its value is not exact. */
    @Override
    public boolean isExact() {
        // The override is needed because the base isExact checks only operands, and a leaf with
        // none would count as exact.
        return false;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.E;
    }

    @Override
    public Object accept(ExpressionVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    protected String symbolText() {
        return "e";
    }
}
