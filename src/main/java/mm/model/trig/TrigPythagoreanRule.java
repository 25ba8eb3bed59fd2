/*
 * Matches a circular or hyperbolic function applied directly to an inverse function, and builds
 * the algebraic rewrite in create, which is also the test of whether the step applies. Within each
 * inner type, the outer type selects the formula, and any combination not listed returns null.
 * computeResult returns the stored rewrite. describe shows the identity behind it, chosen again
 * from the inner type, followed by the rewrite as an equation.
 */
package mm.model.trig;

import app.func.hyperbolic.Cosh;
import app.func.hyperbolic.Sinh;
import app.model.BaseStep;
import app.solve.Evaluator;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Root;
import math.expr.Sum;
import math.expr.Variable;
import math.expr.trig.Cosecant;
import math.expr.trig.Cotangent;
import math.expr.trig.TrigFunction;

/**
 * Rewrites a function of an inverse function with a Pythagorean identity where TrigIdentityRule
 * has no case: with 1 + cot²Θ = csc²Θ, sin(arccot x) = 1/√(1+x²), cos(arccot x) = x/√(1+x²) and
 * tan(arccot x) = 1/x; with cosh²Θ - sinh²Θ = 1, cosh(arcsinh x) = √(1+x²),
 * tanh(arcsinh x) = x/√(1+x²), sinh(arccosh x) = √(x²-1) and tanh(arccosh x) = √(x²-1)/x.
 */
public class TrigPythagoreanRule extends BaseStep {

    /**
     * The rewritten expression, worked out in create.
     */
    private final Expression rewritten;

    /**
     * The original function stays the operand, so describe can show it beside the rewrite.
     */
    private TrigPythagoreanRule(TrigFunction t, Expression rewritten) {
        super(t);
        this.rewritten = rewritten;
    }

    /**
     * Returns the step, or null when no identity above matches. The evaluator of the chain is
     * not needed: each identity is a direct rewrite.
     */
    public static TrigPythagoreanRule create(TrigFunction t, Evaluator evaluator) {
        Expression inner = t.getChild(0).stripParentheses();
        // The inner function must be unsigned; its argument x may be anything.
        if (inner.isNegative() || inner.getChildCount() != 1) {
            return null;
        }
        // Parentheses around x are stripped, so arccot((x)) and arccot(x) give the same x.
        Expression x = inner.getChild(0).stripParentheses();
        Expression result = null;
        switch (inner.getType()) {
        case ARCCOT:
            switch (t.getType()) {
            case SINUS:
                // sin(arccot 2) becomes 1/√(1+2²).
                result = new Quotient(new IntegerConstant(1), new Root(onePlusSquare(x)));
                break;
            case COSINUS:
                result = new Quotient(x.copy(), new Root(onePlusSquare(x)));
                break;
            case TANGENT:
                // tan(arccot x) = 1/x needs no root.
                result = new Quotient(new IntegerConstant(1), x.copy());
                break;
            default:
                return null;
            }
            break;
        case ARCSINH:
            switch (t.getType()) {
            case COSINUSH:
                result = new Root(onePlusSquare(x));
                break;
            case TANGENTH:
                result = new Quotient(x.copy(), new Root(onePlusSquare(x)));
                break;
            default:
                return null;
            }
            break;
        case ARCCOSH:
            switch (t.getType()) {
            case SINUSH:
                // sinh(arccosh 3) becomes √(3²−1).
                result = new Root(squareMinusOne(x));
                break;
            case TANGENTH:
                result = new Quotient(new Root(squareMinusOne(x)), x.copy());
                break;
            default:
                return null;
            }
            break;
        default:
            return null;
        }
        // The result takes over the sign of the rewritten function.
        return new TrigPythagoreanRule(t, result.withModifiers(t.getModifiers()));
    }

    private static Expression onePlusSquare(Expression x) {
        // The 1 + x² of the formulas, as a sum with a power of exponent 2.
        return new Sum(new IntegerConstant(1), new Power(x.copy(), 2));
    }

    private static Expression squareMinusOne(Expression x) {
        // x² − 1, written as a sum whose second term is 1 marked negative.
        return new Sum(new Power(x.copy(), 2), new IntegerConstant(1).setNegative(true));
    }

    @Override
    protected Expression computeResult() {
        return rewritten.copy();
    }

    @Override
    public StatementText describe() {
        Variable theta = new Variable("Θ");
        Equation identity;
        // Only arccot uses the circular identity; the arcsinh and arccosh cases both show cosh²Θ −
        // sinh²Θ = 1.
        if (operands[0].getChild(0).stripParentheses().getType() == ExpressionType.ARCCOT) {
            identity = new Equation(new Sum(new IntegerConstant(1), new Power(new Cotangent(theta), 2)),
                    new Power(new Cosecant(theta), 2), Relation.EQ);
        } else {
            identity = new Equation(new Sum(new Power(new Cosh(theta), 2), new Power(new Sinh(theta), 2).setNegative(true)),
                    new IntegerConstant(1), Relation.EQ);
        }
        StatementText text = new StatementText();
        text.appendTranslated("UseTheIdentity", false, true);
        text.appendExpression(identity);
        text.appendText(": ");
        // After the identity comes the actual rewrite, such as sin(arccot x) = 1/√(1+x²).
        text.appendExpression(new Equation(operands[0], rewritten, Relation.EQ));
        return text;
    }
}
