/*
 * Base class for nodes with a variable number of operands of one kind. Normalization folds
 * same-kind children into the parent and collapses a one-operand node into its child. conflicts is
 * a static check for two factors that must not be multiplied.
 */
package math.expr;

/**
 * An expression over any number of operands of equal rank: a Sum of terms or a Product of
 * factors. Nested nodes of the same kind are merged into this one.
 */
public abstract class NaryExpression extends CompositeExpression {

    private static final long serialVersionUID = 1L;

    protected NaryExpression() {
    }

    protected NaryExpression(Expression[] operands) {
        super(operands);
    }

    /**
     * Called after the operands are set. The node keeps no data derived from its operands, so
     * there is nothing to recompute; nesting is kept as built (normalized() flattens it).
     */
    public Expression refresh() {
        return this;
    }

    /** Merges operands of this node's own kind that carry no minus into this node. */
    protected void flatten() {
        java.util.ArrayList<Expression> list = new java.util.ArrayList<Expression>();
        boolean changed = false;
        for (Expression e : operands) {
            // Only a child of exactly this node's type with no minus is spliced in, one level
            // deep. A negative child such as -(a+b) inside a Sum stays nested, and null entries
            // are kept where they are.
            if (e != null && e.getType() == getType() && !e.isNegative()) {
                for (Expression inner : e.getOperands())
                    list.add(inner);
                changed = true;
            } else
                list.add(e);
        }
        // The array is replaced only when something was merged, so an unchanged node keeps its
        // original array.
        if (changed)
            operands = list.toArray(new Expression[0]);
    }

    /**
     * Flattens nested nodes of this kind and drops a one-operand node. A product keeps its sums
     * in brackets.
     */
    @Override
    protected Expression normalizeInPlace() {
        // The superclass normalization runs first, and only then are this node's own children
        // merged.
        super.normalizeInPlace();
        flatten();
        if (operands.length == 1) {
            Expression only = operands[0];
            // The node's minus moves onto the lone operand, which is returned in place of this
            // node, so a negative Sum holding only b yields -b.
            if (negative)
                only.setNegative(!only.isNegative());
            return only;
        }
        setOperands(operands);
        return this;
    }

    /**
     * True when the two factors must not be multiplied together: zero beside an infinity (an
     * indeterminate form), or two integers whose product overflows an int.
     */
    public static boolean conflicts(Expression a, Expression b) {
        // Zero beside any node containing INFINITY conflicts in either order, so 0 and 2·∞
        // conflict. Otherwise the overflow check in Product decides.
        if (a.isZero() && b.containsType(ExpressionType.INFINITY) || b.isZero() && a.containsType(ExpressionType.INFINITY))
            return true;
        return Product.isOverflowingProduct(a, b);
    }
}
