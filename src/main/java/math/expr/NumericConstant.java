/*
 * Base class for fixed-number leaves. Subclasses supply an unsigned magnitude and its text, and
 * this class applies the negative flag to both the value and the text. Every such leaf reports
 * itself constant with degree zero.
 */
package math.expr;

/**
 * A leaf that stands for a fixed number: a literal (Constant and its kinds), e or pi.
 */
public abstract class NumericConstant extends Expression {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean isExact() {
        return true;
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public int getDegree() {
        return 0;
    }

    /** The value without the minus of the negative flag. */
    protected abstract float magnitude();

    @Override
    public float floatValue() {
        // A negative constant with magnitude 2 gives -2.0 and prints as -2.
        return negative ? -magnitude() : magnitude();
    }

    @Override
    public String toString() {
        return (negative ? "-" : "") + symbolText();
    }

    /** Text of the number without its sign. */
    protected abstract String symbolText();
}
