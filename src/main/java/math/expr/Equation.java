/*
 * An equation or inequality, kept as a two-operand node plus a Relation field, with helpers for
 * mirroring the relation, querying the sides and preparing a substitution. findSubstitutionTerm
 * searches the tree in pre-order for the first squared function or even power of a variable.
 * getDomain turns a sine or cosine term into the range from -1 to 1. toString writes the sides and
 * the relation symbol with no spaces between them; format puts a space on each side of the symbol.
 */
package math.expr;

/**
 * Two sides joined by a relation: an equation (=) or an inequality (&lt;, &gt;, ≤, ≥).
 * Operand 0 is the left side, operand 1 the right side.
 */
public class Equation extends CompositeExpression {

    private static final long serialVersionUID = 1L;

    private Relation relation;

    public Equation(Expression left, Expression right, Relation relation) {
        super(new Expression[]{left, right});
        // The relation is not checked; a null relation makes the switches in flip and relationText
        // throw a NullPointerException.
        this.relation = relation;
    }

    public Equation(Expression[] sides, Relation relation) {
        super(sides);
        this.relation = relation;
    }

    public Relation getRelation() {
        return relation;
    }

    public Relation relation() {
        return getRelation();
    }

    public void setRelation(Relation relation) {
        this.relation = relation;
    }

    /** The relation seen from the other side: &lt; and &gt; swap, ≤ and ≥ swap, = stays. */
    public static Relation flip(Relation r) {
        switch (r) {
            case LT:
                return Relation.GT;
            case GT:
                return Relation.LT;
            case LTE:
                return Relation.GTE;
            case GTE:
                return Relation.LTE;
            default:
                return r;
        }
    }

    public static Relation reverseRelation(Relation r) {
        return flip(r);
    }

    /** Mirrors the relation, as when both sides are multiplied by a negative number. */
    public Equation flipRelation() {
        // Only the relation changes and the sides are left as they are, so -x < 3 becomes -x > 3.
        relation = flip(relation);
        return this;
    }

    /** Mirrors the relation, as when both sides are multiplied by a negative number. */
    @Override
    public Expression flip() {
        // Overrides the minus-toggling flip of CompositeExpression: an equation mirrors its
        // relation, and its negative flag stays unchanged.
        return flipRelation();
    }

    /** True when side i (0 left, 1 right) contains a node of kind t. */
    public boolean hasChildOfType(ExpressionType t, int i) {
        // The whole side is searched; an index other than 0 or 1 throws
        // ArrayIndexOutOfBoundsException.
        return operands[i].containsType(t);
    }

    /** True when one whole side is of kind t. */
    public boolean matchesType(ExpressionType t) {
        // Compares only the top node of each side, unlike hasChildOfType, which searches the whole
        // side.
        return operands[0].getType() == t || operands[1].getType() == t;
    }

    /**
     * The function whose square appears in the equation, so that the equation is a quadratic in
     * it (2sin²x + sin x - 1 = 0 gives sin x, x^4 - 13x^2 + 36 = 0 gives x^2); null if there is none.
     */
    public Expression findSubstitutionTerm() {
        return findSquaredFunction(this);
    }

    private static Expression findSquaredFunction(Expression e) {
        // First rule: a power with the integer exponent 2 whose base kind comes at or after SINUS
        // in enum order, the range isFunctionType also treats as functions. The base itself is
        // returned, not a copy, so 2sin²x + sin x - 1 = 0 gives sin x.
        if (e.getType() == ExpressionType.RAISEDEXPRESSION && e.getChild(1).getType() == ExpressionType.INTEGER
                && e.getChild(1).intValue() == 2 && e.getChild(0).getType().ordinal() >= ExpressionType.SINUS.ordinal())
            return e.getChild(0);
        // An even power of the variable is the square of its half: x^4 - 13x^2 + 36 = 0 in x^2.
        if (e.getType() == ExpressionType.RAISEDEXPRESSION && e.getChild(0).getType() == ExpressionType.VARIABLE
                && e.getChild(1).getType() == ExpressionType.INTEGER && e.getChild(1).intValue() >= 4 && e.getChild(1).intValue() % 2 == 0)
            return new Power(e.getChild(0).copy(), new IntegerConstant(e.getChild(1).intValue() / 2));
        // The search is depth-first over operands from left to right, so the first match in that
        // order wins; the equation node itself matches neither rule.
        for (Expression o : e.getOperands()) {
            Expression r = findSquaredFunction(o);
            if (r != null)
                return r;
        }
        return null;
    }

    /**
     * The values the substitution term can take: -1 to 1 for a sine or cosine; null when the
     * term is unrestricted or there is none.
     */
    public Expression getDomain() {
        Expression term = findSubstitutionTerm();
        // Only sine and cosine terms get a domain; other squared terms, such as x^2, give null.
        if (term == null || term.getType() != ExpressionType.SINUS && term.getType() != ExpressionType.COSINUS)
            return null;
        // The term is copied and the copy's minus cleared, so -sin x still gives -1 ≤ sin x ≤ 1
        // and the equation is not changed.
        return new Range(new IntegerConstant(-1), Relation.LTE, term.copy().setNegative(false), Relation.LTE, new IntegerConstant(1));
    }

    /** True when a side is a quotient, so denominators remain to be cleared. */
    public boolean isFractional() {
        // containsType searches each whole side, so a quotient nested anywhere counts, as in x +
        // 1/2 = 3.
        return operands[0].containsType(ExpressionType.QUOTIENT) || operands[1].containsType(ExpressionType.QUOTIENT);
    }

    /** The right side, which holds the solution once the variable stands alone on the left. */
    public Expression getResult() {
        return operands[1];
    }

    /** A statement has no single numeric value. */
    @Override
    public float floatValue() {
        return Float.NaN;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.EQUATION;
    }

    @Override
    public Object accept(ExpressionVisitor visitor) {
        return visitor.visit(this);
    }

    /** The relation as written: =, &lt;, &gt;, ≤ or ≥. */
    public static String relationText(Relation r) {
        switch (r) {
            case LT:
                return "<";
            case GT:
                return ">";
            case LTE:
                return "\u2264";
            case GTE:
                return "\u2265";
            default:
                // Every relation other than the four inequalities writes "=".
                return "=";
        }
    }

    @Override
    public String toString() {
        // No spaces are written, so x < 3 becomes "x<3".
        return operands[0].toString() + relationText(relation) + operands[1].toString();
    }

    @Override
    public String format() {
        return operands[0].format() + " " + relationText(relation) + " " + operands[1].format();
    }
}
