/*
 * Holds an integer literal as a non-negative magnitude plus the inherited negative flag, so the
 * sign can be changed without touching value. intValue and doubleValue recombine the two, while
 * symbolText yields only the digits of the magnitude.
 */
package math.expr;

/**
 * An integer literal. The magnitude is kept as an int and the sign as the negative flag.
 */
public class IntegerConstant extends Constant {

    private static final long serialVersionUID = 1L;

    private int value;
    private boolean explicitSign;

    public IntegerConstant(int value) {
        // Splits off the sign: new IntegerConstant(-7) stores value 7 with negative set, and
        // intValue then gives -7 again.
        this.value = Math.abs(value);
        negative = value < 0;
    }

    public IntegerConstant(String digits) {
        // Surrounding whitespace is trimmed before parsing; text that is not an int makes
        // Integer.parseInt throw NumberFormatException.
        this(Integer.parseInt(digits.trim()));
    }

    @Override
    protected float magnitude() {
        return value;
    }

    @Override
    public int intValue() {
        return negative ? -value : value;
    }

    @Override
    public double doubleValue() {
        return intValue();
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.INTEGER;
    }

    @Override
    public Object accept(ExpressionVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public IntegerConstant withNegative(boolean b) {
        // Changes this instance rather than building a new one, and returns it for chaining.
        setNegative(b);
        return this;
    }

    /** Shows a "+" in front of a positive value, as when the literal stands alone after a sign. */
    public Expression setExplicitSign(boolean b) {
        explicitSign = b;
        return this;
    }

    @Override
    public String format() {
        // The plus appears only for a non-negative value: 3 with the explicit sign formats as "+"
        // followed by toString(), while -3 gets no prefix.
        return (explicitSign && !negative ? "+" : "") + toString();
    }

    @Override
    protected String symbolText() {
        return Integer.toString(value);
    }
}
