/*
 * Stores the three bounds as operands and the two relations as fields outside them, so walking the
 * operands never meets the relations. The bound-type getters are aliases of first and second, and
 * the statement has no numeric value.
 */
package math.expr;

/**
 * A double inequality lo rel1 mid rel2 hi, such as 1 &lt; x ≤ 3. Operands 0 to 2 are lo, mid
 * and hi.
 */
public class Range extends CompositeExpression {

    private static final long serialVersionUID = 1L;

    private Relation first;
    private Relation second;

    public Range(Expression lo, Relation first, Expression mid, Relation second, Expression hi) {
        super(new Expression[]{lo, mid, hi});
        this.first = first;
        this.second = second;
    }

    public Relation getRelation() {
        return first;
    }

    public Relation getFirstRelation() {
        return getRelation();
    }

    public Relation getSecondRelation() {
        return second;
    }

    public Relation getLowerBoundType() {
        return first;
    }

    public Relation getUpperBoundType() {
        return second;
    }

    /** A statement has no single numeric value. */
    @Override
    public float floatValue() {
        return Float.NaN;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.RANGE;
    }

    @Override
    public Object accept(ExpressionVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        // Plain text joins the parts and relations with no spaces, as 1<x≤3. Formatted text puts
        // one space on each side of a relation. The symbols come from Equation.relationText.
        return operands[0].toString() + Equation.relationText(first) + operands[1].toString() + Equation.relationText(second) + operands[2].toString();
    }

    @Override
    public String format() {
        return operands[0].format() + " " + Equation.relationText(first) + " " + operands[1].format() + " " + Equation.relationText(second) + " " + operands[2].format();
    }
}
