/*
 * Represents a limit as a two-operand node plus a variable held on its own, and evaluates it by
 * direct substitution. substitute rebuilds the expression with every variable replaced by a copy
 * of the point, and floatValue reads the value of that copy. The static helpers chain upward:
 * substitute feeds evaluateAt, which feeds canEvaluateAt and then canSubstitute. equivalent backs
 * both isSamePoint and matches. build writes the text form and takes the side of a one-sided point
 * from its trend.
 */
package math.expr;

import algebra.solver.ExpressionCompare;

/**
 * A limit: the limit of an expression as a variable approaches a point. Operand 0 is the point
 * (getLeft), operand 1 the expression (getRight); getFirst names the expression and getSecond the
 * point. The variable is kept beside the operands, so substitutions in the tree leave it alone.
 * A one-sided point carries its side as its trend (x -> 2+).
 */
public class LimitExpression extends CompositeExpression {

    private static final long serialVersionUID = 1L;

    /**
     * Not one of the operands, so getOperands and substitute never reach it, and copy has to
     * duplicate it separately.
     */
    private Variable variable;

    public LimitExpression(Variable variable, Expression point, Expression expression) {
        super(new Expression[]{point, expression});
        this.variable = variable;
    }

    public Variable getVariable() {
        return variable;
    }

    public Expression getPoint() {
        return operands[0];
    }

    public Expression getLimitPoint() {
        return getPoint();
    }

    public Expression getExpression() {
        return operands[1];
    }

    public Expression getLeftSide() {
        return getExpression();
    }

    @Override
    public Expression getFirst() {
        return getExpression();
    }

    @Override
    public Expression getSecond() {
        return getPoint();
    }

    /** Deep copy; the variable is copied too. */
    @Override
    public LimitExpression copy() {
        // The cast expects super.copy to yield a LimitExpression. The variable is then given its
        // own copy so the two limits do not share one Variable object.
        LimitExpression c = (LimitExpression) super.copy();
        if (variable != null)
            c.variable = (Variable) variable.copy();
        return c;
    }

    /** Copy of e with every variable replaced by a copy of the point (keeping the variable's sign). */
    public static Expression substitute(Expression e, Expression point) {
        // Every VARIABLE node is replaced whatever its name, so a second letter in e also receives
        // the point. A Symbol reports CONSTANT and is left unchanged.
        if (e.getType() == ExpressionType.VARIABLE) {
            Expression p = point.copy();
            // A negative variable flips the sign of the copied point. Substituting 3 into -x gives
            // -3, and substituting -3 into -x gives 3.
            if (e.isNegative())
                p.setNegative(!p.isNegative());
            return p;
        }
        // Each non-null operand of the copy is substituted recursively and written into ops.
        // operandsChanged is then called on the copy once all children are in place.
        Expression c = e.copy();
        Expression[] ops = c.getOperands();
        for (int i = 0; i < ops.length; i++)
            if (ops[i] != null)
                ops[i] = substitute(ops[i], point);
        c.operandsChanged();
        return c;
    }

    /** The value of e with the point put in for its variable. */
    public static float evaluateAt(Expression e, Expression point) {
        return substitute(e, point).floatValue();
    }

    /** True when e has a value (possibly infinite) at the point. */
    public static boolean canEvaluateAt(Expression e, Expression point) {
        return !Float.isNaN(evaluateAt(e, point));
    }

    /** True when putting the point into e gives a defined value, so the limit is e at the point. */
    public static boolean canSubstitute(Expression e, Expression point) {
        return canEvaluateAt(e, point);
    }

    /** True when a and b are the same expression, or constants of the same value. */
    public static boolean equivalent(Expression a, Expression b) {
        // Two nulls count as equal, and a null never equals a non-null.
        if (a == null || b == null)
            return a == b;
        if (ExpressionCompare.isEquivalent(a, b))
            return true;
        // Otherwise constants compare by value. Two infinities match only when they have the same
        // sign, NaN never matches anything (not even NaN), and finite values go through
        // nearlyEqual.
        if (a.isConstant() && b.isConstant()) {
            float x = a.floatValue();
            float y = b.floatValue();
            if (Float.isInfinite(x) || Float.isInfinite(y))
                return x == y;
            return !Float.isNaN(x) && !Float.isNaN(y) && ExpressionCompare.nearlyEqual(x, y);
        }
        return false;
    }

    public static boolean isSamePoint(Expression a, Expression b) {
        return equivalent(a, b);
    }

    public static boolean matches(Expression a, Expression b) {
        return equivalent(a, b);
    }

    /** The value of the expression at the point. */
    @Override
    public float floatValue() {
        // Operand 1 is evaluated at operand 0, and the limit's own minus is applied afterwards, so
        // -lim(x->2,x^2) gives -4.
        float r = evaluateAt(operands[1], operands[0]);
        return negative ? -r : r;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.LIMITEXPRESSION;
    }

    @Override
    public Object accept(ExpressionVisitor visitor) {
        return visitor.visit(this);
    }

    /** lim(x->p,f), with a minus written "_" before the point and the side as + or - after it. */
    private String build(boolean fmt) {
        Expression p = operands[0];
        String point = text(p, fmt);
        // A leading minus on the point becomes an underscore, so a point of -2 prints as
        // lim(x->_2,...).
        if (point.startsWith("-"))
            point = "_" + point.substring(1);
        // Only a leaf point shows its side. Trend 1 appends + and trend -1 appends -, so a point 2
        // with trend 1 prints 2+; any other trend adds nothing.
        if (p.getChildCount() == 0 && (p.getTrend() == 1 || p.getTrend() == -1))
            point += p.getTrend() == 1 ? "+" : "-";
        Expression f = operands[1];
        // Brackets around the expression are dropped unless they carry a minus, so lim(x->0,(x+1))
        // prints as lim(x->0,x+1).
        if (f.getType() == ExpressionType.PARENTHESES && !f.isNegative())
            f = f.getChild(0);
        String s = "lim(" + text(variable, fmt) + "->" + point + "," + text(f, fmt) + ")";
        return negative ? "-" + s : s;
    }

    @Override
    public String toString() {
        return build(false);
    }

    @Override
    public String format() {
        return build(true);
    }
}
