/*
 * Keeps user-written brackets as a node whose value, sign and text pass through to its one inner
 * operand, with the bracket's own minus applied. Normalization usually discards the node, and
 * unwrap returns the inner expression with that minus moved onto it.
 */
package math.expr;

/**
 * Brackets around an expression, kept as the user wrote them.
 */
public class Parentheses extends CompositeExpression {

    private static final long serialVersionUID = 1L;

    public Parentheses(Expression inner) {
        super(new Expression[]{inner});
    }

    public Expression getInner() {
        return operands[0];
    }

    /** The inner expression; a minus on the brackets moves onto a copy of it. */
    @Override
    public Expression unwrap() {
        // Nested brackets are unwrapped recursively first. The minus is flipped on a copy, so the
        // inner node itself stays unchanged.
        Expression inner = operands[0].unwrap();
        if (negative)
            inner = inner.copy().setNegative(!inner.isNegative());
        return inner;
    }

    /** Brackets are dropped, except around a sum with a minus in front: -(a+b). */
    @Override
    protected Expression normalizeInPlace() {
        Expression inner = operands[0].normalizeInPlace();
        // Only a negative pair around an unsigned Sum survives, with the normalized sum stored
        // back as its operand, so -(a+b) stays bracketed.
        if (negative && inner.getType() == ExpressionType.SUM && !inner.isNegative()) {
            operands[0] = inner;
            return this;
        }
        // Otherwise the node is dropped and its minus flips the normalized inner node in place:
        // -(2) returns the inner 2 made negative, and -(-x) returns x.
        if (negative)
            inner.setNegative(!inner.isNegative());
        return inner;
    }

    @Override
    public float floatValue() {
        return negative ? -operands[0].floatValue() : operands[0].floatValue();
    }

    @Override
    public int intValue() {
        return negative ? -operands[0].intValue() : operands[0].intValue();
    }

    @Override
    public double doubleValue() {
        return negative ? -operands[0].doubleValue() : operands[0].doubleValue();
    }

    @Override
    public int sign() {
        int s = operands[0].sign();
        // The marker 12345 passes through unflipped; any other sign is negated when the brackets
        // carry a minus.
        return negative && s != 12345 ? -s : s;
    }

    @Override
    public boolean isInfinitesimal() {
        // A nonzero trend on the brackets themselves counts as infinitesimal even when the inner
        // node does not.
        return trend != 0 || operands[0].isInfinitesimal();
    }

    @Override
    public int infinitesimalOrder() {
        // The trend of the brackets is returned as-is, without the minus applied, before the inner
        // order is consulted.
        if (trend != 0)
            return trend;
        int s = operands[0].infinitesimalOrder();
        return negative ? -s : s;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.PARENTHESES;
    }

    @Override
    public Object accept(ExpressionVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return (negative ? "-" : "") + "(" + operands[0].toString() + ")";
    }

    @Override
    public String format() {
        return (negative ? "-" : "") + "(" + operands[0].format() + ")";
    }
}
