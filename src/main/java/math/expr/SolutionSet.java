/*
 * Wraps the variable as its only operand and keeps the NumberFilter beside it. It has no numeric
 * value and prints as membership in the empty set or in the reals.
 */
package math.expr;

/**
 * The solution of an equation that holds for no number or for every number of its variable.
 * Operand 0 is the variable.
 */
public class SolutionSet extends CompositeExpression {

    private static final long serialVersionUID = 1L;

    private NumberFilter filter;

    public SolutionSet(Variable variable, NumberFilter filter) {
        super(new Expression[]{variable});
        this.filter = filter;
    }

    public NumberFilter getNumberFilter() {
        return filter;
    }

    public NumberFilter getFilter() {
        return getNumberFilter();
    }

    public Variable getVariable() {
        // The cast relies on operand 0 still being the Variable the constructor placed there.
        return (Variable) operands[0];
    }

    @Override
    public float floatValue() {
        return Float.NaN;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.UNIVERSAL;
    }

    @Override
    public Object accept(ExpressionVisitor visitor) {
        return visitor.visit(this);
    }

    /** "x ∈ ∅" for no solution, "x ∈ ℝ" for every number. */
    @Override
    public String toString() {
        // Any filter other than NONUMBERS, null included, prints ℝ.
        return operands[0].toString() + " \u2208 " + (filter == NumberFilter.NONUMBERS ? "\u2205" : "\u211d");
    }
}
