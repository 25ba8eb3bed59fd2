/*
 * Adds its terms in float, int or double, with each term carrying its own sign. It reads the side
 * the sum approaches from from the signs of its terms. Text is built by joining term texts, with a
 * plus added only where a term's text does not already begin with a sign.
 */
package math.expr;

/**
 * A sum of terms. A term with the negative flag is subtracted: a-b is Sum(a, b negative).
 */
public class Sum extends NaryExpression {

    private static final long serialVersionUID = 1L;

    protected Sum() {
    }

    public Sum(Expression... terms) {
        super(terms);
    }

    public Expression getLastTerm() {
        return operands[operands.length - 1];
    }

    /** Zero terms are dropped when a sum is simplified, unless only zero is left. */
    public boolean keepsZeroTerms() {
        // True only when every term is zero, and also for a sum with no terms; a single nonzero
        // term makes it false.
        for (Expression e : operands)
            if (!e.isZero())
                return false;
        return true;
    }

    @Override
    public float floatValue() {
        float r = 0;
        for (Expression e : operands)
            r += e.floatValue();
        return negative ? -r : r;
    }

    @Override
    public int intValue() {
        int r = 0;
        // int addition wraps on overflow without any error.
        for (Expression e : operands)
            r += e.intValue();
        return negative ? -r : r;
    }

    @Override
    public double doubleValue() {
        double r = 0;
        for (Expression e : operands)
            r += e.doubleValue();
        return negative ? -r : r;
    }

    /**
     * The stored marker if set; otherwise the side the terms approach from: the common marker of
     * the terms that have one, or 12345 when they disagree. The negative flag flips it.
     */
    @Override
    public int sign() {
        if (trend != 0)
            return trend;
        int r = 0;
        for (Expression e : operands) {
            // Terms with sign 0 are skipped, and if no term has a sign the result is 0. Signs 1,
            // 0, 1 give 1, while 1 and -1 give 12345.
            int s = e.sign();
            if (s == 0)
                continue;
            if (s == 12345 || (r != 0 && r != s))
                return 12345;
            r = s;
        }
        // Only reached when 12345 was never seen, so the flip never produces -12345.
        return negative ? -r : r;
    }

    @Override
    public boolean isInfinitesimal() {
        int s = sign();
        return s != 0 && s != 12345;
    }

    @Override
    public int infinitesimalOrder() {
        return isInfinitesimal() ? sign() : 0;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.SUM;
    }

    @Override
    public Object accept(ExpressionVisitor visitor) {
        return visitor.visit(this);
    }

    private String build(boolean fmt) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < operands.length; i++) {
            String t = text(operands[i], fmt);
            // A term whose text starts with a minus, or a ± term, supplies its own sign. So terms
            // a, -b, c print as a-b+c.
            if (i > 0 && !t.startsWith("-") && operands[i].getType() != ExpressionType.PLUSMINUS)
                b.append('+');
            b.append(t);
        }
        // A negative sum is wrapped whole, as -(a+b).
        return negative ? "-(" + b + ")" : b.toString();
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
