/*
 * Holds a base and an exponent, and its values come from Math.pow on the two operands. sign works
 * out the side a power approaches from. The text form brackets the base and the exponent wherever
 * the bare text would read differently. The int and float constructors wrap the exponent in a
 * constant node.
 */
package math.expr;

/**
 * A base raised to an exponent: operand 0 is the base, operand 1 the exponent.
 */
public class Power extends CompositeExpression {

    private static final long serialVersionUID = 1L;

    public Power(Expression base, Expression exponent) {
        super(new Expression[]{base, exponent});
    }

    public Power(Expression base, int exponent) {
        this(base, new IntegerConstant(exponent));
    }

    public Power(Expression base, float exponent) {
        this(base, Constant.of(exponent));
    }

    public Expression getBase() {
        return operands[0];
    }

    public Expression base() {
        return getBase();
    }

    @Override
    public Expression getExponent() {
        return operands[1];
    }

    public Expression exponent() {
        return getExponent();
    }

    /** The base without brackets. */
    public Expression getCoreExpression() {
        return operands[0].unwrap();
    }

    /** True when e must be bracketed to stand as the base of a power. */
    public static boolean needsParentheses(Expression e) {
        // A base needs brackets when it is negative, is a composite other than Parentheses, or is
        // a DECIMAL with a fractional part. So -2, a+b and 1.5 become (-2), (a+b) and (1.5), while
        // 2.0 and (a) stay as they are.
        return e.isNegative() || e.getChildCount() > 0 && e.getType() != ExpressionType.PARENTHESES
                || e.getType() == ExpressionType.DECIMAL && e.floatValue() != (int) e.floatValue();
    }

    @Override
    public float floatValue() {
        // Math.pow gives NaN for a negative base with a non-integer exponent, as in (-8)^(1/3).
        float r = (float) Math.pow(operands[0].floatValue(), operands[1].floatValue());
        return negative ? -r : r;
    }

    @Override
    public double doubleValue() {
        double r = Math.pow(operands[0].doubleValue(), operands[1].doubleValue());
        return negative ? -r : r;
    }

    /**
     * The stored marker if set; otherwise the side from which the power approaches its value
     * when the base does: an even whole exponent makes it +1, an odd one keeps the base's side.
     */
    @Override
    public int sign() {
        // A nonzero trend is returned before the operands are looked at.
        if (trend != 0)
            return trend;
        int s = operands[0].sign();
        // The method ends here when the base sign is 0 or 12345, or when the exponent is not an
        // INTEGER. 12345 is passed on and every other case returns 0, so x^0.5 with a signed base
        // reports 0.
        if (s == 0 || s == 12345 || operands[1].getType() != ExpressionType.INTEGER)
            return s == 12345 ? s : 0;
        // An even exponent, negative ones included, gives 1 whatever the base side, so a base
        // approaching from below squared gives 1. An odd exponent keeps the base sign, and then
        // the power's own minus flips the result.
        if (operands[1].intValue() % 2 == 0)
            s = 1;
        return negative ? -s : s;
    }

    @Override
    public boolean isInfinitesimal() {
        int s = sign();
        // Any sign other than 0 or 12345 counts, and infinitesimalOrder then returns that same
        // sign.
        return s != 0 && s != 12345;
    }

    @Override
    public int infinitesimalOrder() {
        return isInfinitesimal() ? sign() : 0;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.RAISEDEXPRESSION;
    }

    @Override
    public Object accept(ExpressionVisitor visitor) {
        return visitor.visit(this);
    }

    private String build(boolean fmt) {
        String b = text(operands[0], fmt);
        if (needsParentheses(operands[0]))
            b = "(" + b + ")";
        String x = text(operands[1], fmt);
        // The exponent is bracketed on the same terms as the base except for the decimal rule,
        // giving x^(a+b) and x^(-1) but a bare x^2.5.
        if (operands[1].getChildCount() > 0 && operands[1].getType() != ExpressionType.PARENTHESES || operands[1].isNegative())
            x = "(" + x + ")";
        return (negative ? "-" : "") + b + "^" + x;
    }

    @Override
    public String toString() {
        return build(false);
    }

    @Override
    public String format() {
        return build(true);
    }
}
