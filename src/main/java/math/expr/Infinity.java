/*
 * Represents positive or negative infinity as an exact, degree-zero expression, mapping the
 * inherited negative flag onto the matching IEEE infinities for float and double and onto the int
 * extremes.
 */
package math.expr;

/**
 * Infinity; with the negative flag, minus infinity.
 */
public class Infinity extends Expression {

    private static final long serialVersionUID = 1L;

    public Infinity() {
    }

    @Override
    public float floatValue() {
        return negative ? Float.NEGATIVE_INFINITY : Float.POSITIVE_INFINITY;
    }

    @Override
    public double doubleValue() {
        return negative ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
    }

    @Override
    public int intValue() {
        // int has no infinity, so the largest int is returned, or the smallest when negative.
        return negative ? Integer.MIN_VALUE : Integer.MAX_VALUE;
    }

    public void setPositive(boolean positive) {
        // The argument is inverted into the shared negative flag, so setPositive(false) gives
        // minus infinity.
        negative = !positive;
    }

    @Override
    public boolean isExact() {
        return true;
    }

    @Override
    public int getDegree() {
        return 0;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.INFINITY;
    }

    @Override
    public Object accept(ExpressionVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return negative ? "-\u221e" : "\u221e";
    }
}
