/*
 * Joins alternative results with "or": the parts are stored through Junction, and this class
 * supplies the joining word, the DISJUNCTION kind and visitor dispatch.
 */
package math.expr;

/**
 * Alternative results: a or b, such as the two roots of a quadratic.
 */
public class Disjunction extends Junction {

    private static final long serialVersionUID = 1L;

    public Disjunction(Expression... parts) {
        super(parts);
    }

    @Override
    protected String word() {
        return "or";
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.DISJUNCTION;
    }

    @Override
    public Object accept(ExpressionVisitor visitor) {
        return visitor.visit(this);
    }
}
