/*
 * A named letter that is not the unknown. It reuses Variable's name handling but reports type
 * CONSTANT and degree 0, so code that dispatches on VARIABLE, such as LimitExpression.substitute,
 * passes over it.
 */
package math.expr;

/**
 * A named constant, such as a in ax+b: a letter other than the variable being solved for.
 */
public class Symbol extends Variable {

    private static final long serialVersionUID = 1L;

    public Symbol(String name) {
        super(name);
    }

    public String getLabel() {
        return getName();
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.CONSTANT;
    }

    @Override
    public int getDegree() {
        return 0;
    }
}
