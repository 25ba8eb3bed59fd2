/*
 * Holds a radicand and an index, with index 2 by default. The value is computed in double as the
 * real root and narrowed for float. getDegree and stripRadical expose the index and the radicand,
 * and the text form is sqrt for index 2 and root otherwise.
 */
package math.expr;

/**
 * The root of a radicand: operand 0 is the radicand, operand 1 the index (2 for a square root).
 */
public class Root extends CompositeExpression {

    private static final long serialVersionUID = 1L;

    public Root(Expression radicand) {
        this(radicand, new IntegerConstant(2));
    }

    public Root(Expression radicand, Expression index) {
        super(new Expression[]{radicand, index});
    }

    public Root(Expression radicand, int index) {
        this(radicand, new IntegerConstant(index));
    }

    public Expression getRadicand() {
        return operands[0];
    }

    public Expression radicand() {
        return getRadicand();
    }

    /** The index, the number written in the crook of the radical sign. */
    public Expression getInner() {
        return getIndex();
    }

    public Expression getIndex() {
        return operands[1];
    }

    public Expression index() {
        return getIndex();
    }

    /** The radicand of this root. */
    @Override
    public Expression stripRadical() {
        return operands[0];
    }

    /** The index as a whole number (2 for a square root). */
    @Override
    public int getDegree() {
        // Reports the index, not a polynomial degree, through the operand's intValue.
        return operands[1].intValue();
    }

    /** The real root: an odd root of a negative radicand is negative, an even one is NaN. */
    @Override
    public float floatValue() {
        return (float) doubleValue();
    }

    @Override
    public double doubleValue() {
        double r = operands[0].doubleValue();
        double n = operands[1].doubleValue();
        double v;
        // A negative radicand with an odd whole index takes the root of its magnitude and negates
        // it, so root(3,-8) is -2. Index 2 uses Math.sqrt, which gives NaN for a negative
        // radicand. Any other index uses Math.pow(r, 1/n), so root(4,16) is 2.
        if (r < 0 && n == Math.rint(n) && ((long) n) % 2 != 0)
            v = -Math.pow(-r, 1 / n);
        else if (n == 2)
            v = Math.sqrt(r);
        else
            v = Math.pow(r, 1 / n);
        return negative ? -v : v;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.ROOT;
    }

    @Override
    public Object accept(ExpressionVisitor visitor) {
        return visitor.visit(this);
    }

    private String build(boolean fmt) {
        String s;
        // Only an INTEGER index of 2 prints as sqrt(...). Any other index, a decimal 2.0 included,
        // prints as root(index,radicand) with the index first.
        if (operands[1].getType() == ExpressionType.INTEGER && operands[1].intValue() == 2)
            s = "sqrt(" + argText(operands[0], fmt) + ")";
        else
            s = "root(" + text(operands[1], fmt) + "," + argText(operands[0], fmt) + ")";
        return negative ? "-" + s : s;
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
