/*
 * Models an integral as a composite whose operand array length decides its kind: two operands for
 * an indefinite integral, four for a definite one, so every bound getter checks isDefinite before
 * indexing. Symbolic work is handed to an Evaluator, whose collectSteps result carries the result
 * expression at index 0 and the list of steps at index 1. floatValue evaluates numerically, either
 * by Simpson's rule or as an antiderivative bar, and build renders either a readable or a
 * function-call form.
 */
package math.expr;

import java.util.ArrayList;
import java.util.List;

import app.solve.Evaluator;

/**
 * An integral of an integrand with respect to a variable. Operands: 0 the integrand, 1 the
 * variable, and for a definite integral 2 the lower and 3 the upper bound. With the bar sign it
 * is the evaluation bar [F] from lower to upper of an antiderivative F.
 */
public class Integral extends CompositeExpression {

    private static final long serialVersionUID = 1L;

    /**
     * When set, operand 0 is read as an antiderivative whose difference between the bounds is
     * taken, both for the value and for the text.
     */
    private boolean barSign;

    public Integral(Variable variable, Expression integrand) {
        super(new Expression[]{integrand, variable});
    }

    /** Without bounds (both null, as passed on from an indefinite integral) the integral is indefinite. */
    public Integral(Variable variable, Expression integrand, Expression lower, Expression upper) {
        // Bounds are stored only as a pair; the check for both being null is what keeps the array
        // at length two.
        super(lower == null && upper == null ? new Expression[]{integrand, variable} : new Expression[]{integrand, variable, lower, upper});
    }

    public Integral(Variable variable, Expression integrand, Expression lower, Expression upper, boolean barSign) {
        this(variable, integrand, lower, upper);
        this.barSign = barSign;
    }

    public Expression getIntegrand() {
        return operands[0];
    }

    public Variable getVariable() {
        return (Variable) operands[1];
    }

    /** The name of the variable of integration, as written after the d. */
    public String getDifferential() {
        // Interned, so two integrals over variables of the same name give the same object.
        return getVariable().getName().intern();
    }

    /** Integrals are single integrals. */
    public int getOrder() {
        return 1;
    }

    public boolean isDefinite() {
        // Length four is the only test for definiteness, so the getters for the bounds and borders
        // all follow it.
        return operands.length == 4;
    }

    public boolean hasBounds() {
        return isDefinite();
    }

    public boolean hasBarSign() {
        return barSign;
    }

    public Expression getLowerBound() {
        return isDefinite() ? operands[2] : null;
    }

    public Expression getUpperBound() {
        return isDefinite() ? operands[3] : null;
    }

    public Expression getLower() {
        return getLowerBound();
    }

    public Expression getUpper() {
        return getUpperBound();
    }

    public Expression getLowerLimit() {
        return getLowerBound();
    }

    public Expression getUpperLimit() {
        return getUpperBound();
    }

    /** The bounds, lower then upper, or null for an indefinite integral. */
    public Expression[] getBorders() {
        // A fresh two-element array is built on each call.
        return isDefinite() ? new Expression[]{operands[2], operands[3]} : null;
    }

    /** Sets the sign of the integral: integrating the other way round reverses it. */
    public Expression withReversed(boolean reversed) {
        // Only the sign flag changes; the bounds stay where they are.
        return setNegative(reversed);
    }

    /** The first node of kind t in the integral equivalent to e, or null. */
    public Expression findMatching(ExpressionType t, Expression e) {
        return findMatching(this, t, e);
    }

    private static Expression findMatching(Expression node, ExpressionType t, Expression e) {
        // The node itself is checked before its operands, so the search is depth-first and returns
        // the outermost, leftmost match.
        if (node.getType() == t && algebra.solver.ExpressionCompare.isEquivalent(node, e))
            return node;
        for (Expression o : node.getOperands()) {
            Expression r = findMatching(o, t, e);
            if (r != null)
                return r;
        }
        return null;
    }

    /** The steps the evaluator takes on this integral, or null when none applies. */
    public ArrayList getSteps(Evaluator evaluator) {
        // The evaluator is given this integral itself, and the step list at index 1 is copied into
        // a new ArrayList.
        Object[] r = evaluator.collectSteps(this, 0);
        return r == null ? null : new ArrayList((List) r[1]);
    }

    public ArrayList collectSteps(Evaluator evaluator) {
        return getSteps(evaluator);
    }

    /** The result of integrating with the evaluator, or null when no integral-free result is found. */
    public Expression integrate(Evaluator evaluator) {
        // Unlike getSteps, the evaluator is given copy() rather than this.
        Object[] r = evaluator.collectSteps(copy(), 0);
        if (r == null)
            return null;
        Expression result = (Expression) r[0];
        // A result that still contains an integral counts as failure, so null is returned rather
        // than a partial answer.
        return result.containsType(ExpressionType.INTEGRAL) ? null : result;
    }

    public Expression evaluate(Evaluator evaluator) {
        return integrate(evaluator);
    }

    /**
     * Value of a definite integral by Simpson's rule over 200 intervals, or of the bar
     * F(upper) - F(lower); NaN for an indefinite integral.
     */
    @Override
    public float floatValue() {
        if (!isDefinite())
            return Float.NaN;
        // Both bounds are read up front even though the bar branch evaluates the bound expressions
        // through evaluateAt instead.
        float a = operands[2].floatValue();
        float b = operands[3].floatValue();
        float r;
        if (barSign) {
            // For [F] from a to b this is F(b) - F(a), e.g. with F = x^2 from 1 to 3 it gives 9 -
            // 1 = 8.
            r = LimitExpression.evaluateAt(operands[0], operands[3]) - LimitExpression.evaluateAt(operands[0], operands[2]);
        } else {
            // Simpson's rule needs an even number of intervals; 200 keeps the 1, 4, 2, ..., 4, 1
            // weight pattern ending on an end point.
            int n = 200;
            // With a = 0 and b = 2, h = 0.01; if b < a, h is negative and the result changes sign
            // with it.
            double h = (b - a) / (double) n;
            double s = 0;
            for (int i = 0; i <= n; i++) {
                double y = LimitExpression.evaluateAt(operands[0], new Constant((float) (a + i * h)));
                // End points weigh 1, odd indices 4 and even inner indices 2; for f = x^2 on [0,
                // 2] the weighted sum times h/3 gives 8/3, exact for a polynomial of degree two.
                s += (i == 0 || i == n ? 1 : i % 2 == 1 ? 4 : 2) * y;
            }
            r = (float) (s * h / 3);
        }
        // The sign flag is applied last, after both branches, so a reversed integral negates
        // either kind of value.
        return negative ? -r : r;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.INTEGRAL;
    }

    @Override
    public Object accept(ExpressionVisitor visitor) {
        return visitor.visit(this);
    }

    /** INTEGRAL(f,x) or INTEGRAL(f,x,lower,upper); the parser reads it back as integral(...). The
     * user reads ∫ f dx, ∫_a^b f dx or the bar [F]_a^b (format, toText). */
    private String build(boolean fmt) {
        // The readable form is chosen when formatting or when the expression is in text mode: a
        // definite integral of f over x from 0 to 1 reads as ∫_0^1 f dx, and with the bar as
        // [f]_0^1.
        if (fmt || isText()) {
            String b = isDefinite() ? "_" + text(operands[2], fmt) + "^" + text(operands[3], fmt) : "";
            return (negative ? "-" : "") + (barSign ? "[" + text(operands[0], fmt) + "]" + b
                    : "\u222b" + b + " " + text(operands[0], fmt) + " d" + text(operands[1], fmt));
        }
        // The call form lists the integrand before the variable, matching the operand order, and
        // appends both bounds only for a definite integral.
        String s = ExpressionType.INTEGRAL + "(" + text(operands[0], fmt) + "," + text(operands[1], fmt);
        if (isDefinite())
            s += "," + text(operands[2], fmt) + "," + text(operands[3], fmt);
        s += ")";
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
