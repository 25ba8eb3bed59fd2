/*
 * The constant pi, with both float magnitude and double value taken from Math.PI. It prints as π
 * and, unlike other numeric constants, reports itself inexact.
 */
package math.expr;

/**
 * The number pi.
 */
public class Pi extends NumericConstant {

    private static final long serialVersionUID = 1L;

    public Pi() {
    }

    @Override
    protected float magnitude() {
        return (float) Math.PI;
    }

    @Override
    public double doubleValue() {
        // Computed from Math.PI directly rather than widened from the float magnitude, so callers
        // that use doubles keep full precision.
        return negative ? -Math.PI : Math.PI;
    }

    /** pi is irrational, so its value is not exact. */
    @Override
    public boolean isExact() {
        return false;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.PI;
    }

    @Override
    public Object accept(ExpressionVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    protected String symbolText() {
        return "\u03c0";
    }
}
