/*
 * create decides whether an angle-sum or negated-angle rewrite applies and builds the whole
 * rewritten expression at once, storing it in the step. The exact sine, cosine and tangent of the
 * constant angle come from TrigDegreeRule.valueOf and exactValue, which turn a float into an
 * integer or a table form. computeResult only returns the stored expansion. describe shows the
 * general identity in α and β, or the negated-angle identity when the argument matched that case.
 */
package mm.model.trig;

import app.model.BaseStep;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Parentheses;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Sum;
import math.expr.Variable;
import math.expr.trig.Cosine;
import math.expr.trig.Sine;
import math.expr.trig.Tangent;
import math.expr.trig.TrigFunction;

/**
 * Expands sin, cos or tan of a sum of two angles, one of which is a constant angle with exact
 * sine and cosine (such as π/2 or π/6), and puts in those exact values. It applies when the
 * expansion simplifies: the known angle is a multiple of π/2, or the other angle is constant too.
 * The identities:
 * sin(a ± b) = sin a·cos b ± cos a·sin b, cos(a ± b) = cos a·cos b ∓ sin a·sin b and
 * tan(a ± b) = (tan a ± tan b)/(1 ∓ tan a·tan b). For example sin(x + π/2) becomes
 * sin x·0 + cos x·1. A difference is a sum whose second term is negative, so the same formulas
 * cover it with the signed term.
 */
public class TrigAngleSumRule extends BaseStep {

    /**
     * The expansion, worked out in create.
     */
    private final Expression expanded;

    /**
     * The original function stays the step's operand; describe reads it back to choose which
     * identity to show.
     */
    private TrigAngleSumRule(TrigFunction t, Expression expanded) {
        super(t);
        this.expanded = expanded;
    }

    /**
     * Returns the step, or null when the function is not sin, cos or tan, the argument is not a
     * sum of two terms, or neither term is an angle with exact values.
     */
    public static TrigAngleSumRule create(TrigFunction t) {
        switch (t.getType()) {
        case SINUS:
        case COSINUS:
        case TANGENT:
            break;
        default:
            return null;
        }
        // Parentheses around the argument are stripped, so sin((x + π/2)) is matched like sin(x +
        // π/2).
        Expression arg = t.getChild(0).stripParentheses();
        // A negated angle is 0 - a: sin(-a) = -sin a, cos(-a) = cos a, tan(-a) = -tan a.
        if (isNegatedAngle(arg)) {
            Expression f = t.copy();
            Expression angle = arg.copy().setNegative(false);
            f.setChild(0, t.getChild(0).getType() == ExpressionType.PARENTHESES ? new Parentheses(angle) : angle);
            // The new sign is the old one flipped for sin and tan and kept for cos: sin(-x) gives
            // -sin x, -sin(-x) gives sin x, and cos(-x) gives cos x.
            return new TrigAngleSumRule(t, f.setNegative(t.isNegative() != (t.getType() != ExpressionType.COSINUS)));
        }
        if (arg.getType() != ExpressionType.SUM || arg.getChildCount() != 2) {
            return null;
        }
        // The known angle b may be either term; a is the other one.
        for (int i = 1; i >= 0; i--) {
            Expression b = arg.getChild(i);
            Expression a = arg.getChild(1 - i);
            if (b.containsType(ExpressionType.VARIABLE) || !b.isConstant()) {
                continue;
            }
            float radians = TrigFunction.valueInRadians(b);
            Expression sinB = TrigDegreeRule.exactValue(TrigDegreeRule.valueOf(ExpressionType.SINUS, radians));
            Expression cosB = TrigDegreeRule.exactValue(TrigDegreeRule.valueOf(ExpressionType.COSINUS, radians));
            // Both exact values are needed, since the sin and cos identities each use both.
            if (sinB == null || cosB == null) {
                continue;
            }
            // Only expansions that simplify: b a multiple of π/2, so one of the two products
            // drops out, or a constant too, so the whole expansion has exact values.
            if (!isZero(sinB) && !isZero(cosB) && (a.containsType(ExpressionType.VARIABLE) || !a.isConstant())) {
                continue;
            }
            Expression result = expand(t.getType(), a, sinB, cosB, radians);
            // Only the tan case returns null, when tan b is undefined; the loop then tries the
            // terms the other way round.
            if (result == null) {
                continue;
            }
            // A minus in front of the function goes in front of the whole expansion.
            if (t.isNegative()) {
                // For -sin(x + π/2) this gives -(cos x).
                result = new Parentheses(result).setNegative(true);
            }
            return new TrigAngleSumRule(t, result);
        }
        return null;
    }

    /** A minus in front of an angle in x (not a sum, whose terms carry their own signs). */
    private static boolean isNegatedAngle(Expression arg) {
        // A variable is required, so a negated constant such as -π/2 is not treated as a negated
        // angle.
        return arg.isNegative() && arg.getType() != ExpressionType.SUM && arg.containsType(ExpressionType.VARIABLE);
    }

    private static boolean isZero(Expression e) {
        // A zero from TrigDegreeRule.exactValue comes out as an integer, so that is the only form
        // checked.
        return e.getType() == ExpressionType.INTEGER && e.intValue() == 0;
    }

    /**
     * Builds the identity from the products that survive times: sin(x + π/2) keeps only cos x·1,
     * which becomes cos x, and cos(x + π/2) keeps only sin x times the negated sin b, which
     * becomes -sin x.
     */
    private static Expression expand(ExpressionType type, Expression a, Expression sinB, Expression cosB,
                                     float radians) {
        // A constant a gets its exact sine and cosine put in as well where it has them.
        Expression sinA = new Sine(a);
        Expression cosA = new Cosine(a);
        // A constant a without exact values keeps sin a and cos a as functions.
        if (!a.containsType(ExpressionType.VARIABLE) && a.isConstant()) {
            float radiansA = TrigFunction.valueInRadians(a);
            Expression exactSin = TrigDegreeRule.exactValue(TrigDegreeRule.valueOf(ExpressionType.SINUS, radiansA));
            Expression exactCos = TrigDegreeRule.exactValue(TrigDegreeRule.valueOf(ExpressionType.COSINUS, radiansA));
            if (exactSin != null && exactCos != null) {
                sinA = exactSin;
                cosA = exactCos;
            }
        }
        switch (type) {
        case SINUS:
            return sum(times(sinA, cosB), times(cosA, sinB));
        case COSINUS:
            // sin b is negated here, so the minus of cos a·cos b − sin a·sin b goes into the
            // constant factor.
            return sum(times(cosA, cosB), times(sinA, sinB.copy().negate()));
        default:
            // tan b must be finite: tan(a + π/2) is left to the other rules.
            Expression tanB = TrigDegreeRule.exactValue(TrigDegreeRule.valueOf(ExpressionType.TANGENT, radians));
            // The cosine test rejects odd multiples of π/2, where tan is undefined even if
            // rounding gave a finite float.
            if (tanB == null || Math.abs(Math.cos(radians)) < 1.0E-6) {
                return null;
            }
            // tan b = 0 (b a multiple of π) leaves tan a.
            if (isZero(tanB)) {
                // For tan(x + π) this gives tan x.
                return new Tangent(a);
            }
            // This line is reached only with a constant a; tan(π/4 + π/6) gives (tan(π/4) +
            // √3/3)/(1 − tan(π/4)·√3/3), and tan a is not replaced by an exact value.
            return new Quotient(new Sum(new Tangent(a), tanB.copy()),
                    new Sum(new IntegerConstant(1), new Product(new Tangent(a), tanB).setNegative(true)));
        }
    }

    /**
     * f·c with the exact value c put in: null when either is 0, ±f for c = ±1.
     */
    private static Expression times(Expression f, Expression c) {
        // A zero product is dropped: times(sin x, 0) is null, and sum then leaves it out.
        if (isZero(c) || isZero(f)) {
            return null;
        }
        if (c.getType() == ExpressionType.INTEGER && Math.abs(c.intValue()) == 1) {
            // For f = sin x and c = -1 the result is sin x with its sign flipped, -sin x.
            return f.setNegative(f.isNegative() != c.isNegative());
        }
        return new Product(f, c);
    }

    /**
     * The sum of the terms that are not null; a single term stands alone.
     */
    private static Expression sum(Expression p, Expression q) {
        if (p == null) {
            // With both products dropped, the expansion is the integer 0.
            return q == null ? new IntegerConstant(0) : q;
        }
        return q == null ? p : new Sum(p, q);
    }

    @Override
    protected Expression computeResult() {
        // Nothing is worked out here; the expansion was fixed when create built the step.
        return expanded.copy();
    }

    @Override
    public StatementText describe() {
        Variable a = new Variable("α");
        Variable b = new Variable("β");
        Expression left;
        Expression right;
        // The same test as in create chooses the negated-angle identity, such as sin(-α) = -sin α
        // or cos(-α) = cos α.
        if (isNegatedAngle(operands[0].getChild(0).stripParentheses())) {
            left = ((TrigFunction) operands[0]).copy();
            left.setNegative(false);
            left.setChild(0, a.copy().setNegative(true));
            right = ((TrigFunction) operands[0]).copy();
            right.setChild(0, a);
            right.setNegative(operands[0].getType() != ExpressionType.COSINUS);
        } else switch (operands[0].getType()) {
        case SINUS:
            left = new Sine(new Sum(a, b));
            right = new Sum(new Product(new Sine(a), new Cosine(b)), new Product(new Cosine(a), new Sine(b)));
            break;
        case COSINUS:
            left = new Cosine(new Sum(a, b));
            right = new Sum(new Product(new Cosine(a), new Cosine(b)),
                    new Product(new Sine(a), new Sine(b)).setNegative(true));
            break;
        // Any type other than sin and cos is shown as tan, the only other type create accepts.
        default:
            left = new Tangent(new Sum(a, b));
            right = new Quotient(new Sum(new Tangent(a), new Tangent(b)),
                    new Sum(new IntegerConstant(1), new Product(new Tangent(a), new Tangent(b)).setNegative(true)));
        }
        StatementText text = new StatementText();
        text.appendTranslated("UseTheIdentity", false, true);
        text.appendExpression(new Equation(left, right, Relation.EQ));
        return text;
    }
}
