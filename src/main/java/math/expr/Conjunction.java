/*
 * Joins result expressions with "and": the parts are stored through Junction, and this class
 * supplies the joining word, the CONJUNCTION kind and visitor dispatch.
 */
package math.expr;

/**
 * Results that hold together: a and b.
 */
public class Conjunction extends Junction {

    private static final long serialVersionUID = 1L;

    public Conjunction(Expression... parts) {
        super(parts);
    }

    @Override
    protected String word() {
        return "and";
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.CONJUNCTION;
    }

    @Override
    public Object accept(ExpressionVisitor visitor) {
        return visitor.visit(this);
    }
}
