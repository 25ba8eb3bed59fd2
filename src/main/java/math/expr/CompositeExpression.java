/*
 * Base for expression nodes that have operands. It gives access to the first two operands under
 * several names and takes the operation name from the node kind. The array constructor stores the
 * operands, copying them into a plain Expression[] when needed, and then makes this node their
 * parent.
 */
package math.expr;

/**
 * An expression with operands. Binary kinds read operand 0 as the left (first) part and
 * operand 1 as the right (second) part.
 */
public abstract class CompositeExpression extends Expression {

    private static final long serialVersionUID = 1L;

    protected CompositeExpression() {
    }

    /** An array of a narrower type (such as LimitExpression[]) is copied, so any kind can be stored in it. */
    protected CompositeExpression(Expression[] operands) {
        // An array that is exactly Expression[] is stored without copying, so this node and the
        // caller share its slots.
        this.operands = operands.getClass() == Expression[].class ? operands : java.util.Arrays.copyOf(operands, operands.length, Expression[].class);
        adoptOperands();
    }

    public Expression getLeft() {
        // There is no bounds check: a node with no operands throws ArrayIndexOutOfBoundsException
        // here, and getRight needs at least two operands.
        return operands[0];
    }

    public Expression left() {
        return getLeft();
    }

    public Expression getFirst() {
        return getLeft();
    }

    public Expression getRight() {
        return operands[1];
    }

    public Expression right() {
        return getRight();
    }

    public Expression getSecond() {
        return getRight();
    }

    /** The name of the operation, as written before its operands. */
    public String symbol() {
        // Lower-cases the kind's toString text using the default locale.
        return getType().toString().toLowerCase();
    }

    /** Toggles the minus in front of the node and returns the node. */
    public Expression flip() {
        // Here flip toggles the node's minus flag; Equation overrides it to mirror its relation
        // instead.
        return negate();
    }
}
