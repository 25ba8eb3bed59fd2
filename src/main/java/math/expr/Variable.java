/*
 * A named leaf with an optional domain held by reference. It has no numeric value, reports itself
 * inexact, and prints its name with a leading minus when its negative flag is set.
 */
package math.expr;

/**
 * A variable. The name is printed as given, so it may also hold display text such as
 * "1-cos(2t)".
 */
public class Variable extends Expression {

    private static final long serialVersionUID = 1L;

    private String name;
    private Expression domain;

    public Variable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The condition the variable is restricted to, or null. */
    public Expression getDomain() {
        return domain;
    }

    public void setDomain(Expression domain) {
        // The reference is stored as passed, with no copy, so later changes to that expression
        // show here.
        this.domain = domain;
    }

    /** The value of an unknown is undefined. */
    @Override
    public float floatValue() {
        return Float.NaN;
    }

    @Override
    public boolean isExact() {
        return false;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.VARIABLE;
    }

    @Override
    public Object accept(ExpressionVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return negative ? "-" + name : name;
    }
}
