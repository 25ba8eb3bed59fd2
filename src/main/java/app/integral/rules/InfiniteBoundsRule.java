/*
 * Rewrites an improper definite integral into a form the solver can continue with. An integral
 * with one infinite bound, or with a bound equal to the first root found, becomes a limit of a
 * proper integral. An integral with two infinite bounds, or with constant bounds that both differ
 * from that root, becomes a sum of two integrals split at a point. match decides whether the rule
 * applies and builds the step. computeResult builds the rewritten expression and stores in
 * equation the general identity that describe shows, so describe depends on computeResult having
 * run first.
 */
package app.integral.rules;

import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Constant;
import math.expr.IntegerConstant;
import math.expr.Equation;
import math.expr.LimitExpression;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Infinity;
import math.expr.Integral;
import math.expr.Relation;
import math.expr.Sum;
import math.expr.Variable;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;
import algebra.solver.ExpressionUtil;
import algebra.steps.Substitute;

public class InfiniteBoundsRule extends BaseStep implements StepFactory {

    /**
     * Identity shown as the step's text; it is assigned only inside computeResult and stays null
     * before that.
     */
    private Equation equation;

    /**
     * The integral becomes operands[0], which computeResult casts back to Integral.
     */
    public InfiniteBoundsRule(Integral operand) {
        super(operand);
    }

    /**
     * Matches improper definite integrals whose integrand contains a variable: a bound is
     * infinite, or the integrand is unbounded at one of the roots or critical points between two
     * constant bounds, where computeResult splits the integral. It applies only when the
     * absolute-value integral does not.
     */
    public static Step match(Integral integral, Evaluator evaluator) {
        // The absolute-value check comes last, so it runs only after the cheaper structural tests
        // have passed.
        if (integral.isDefinite() && integral.getIntegrand().contains(ExpressionType.VARIABLE)
                && (integral.getLower().type() == ExpressionType.INFINITY || integral.getUpper().type() == ExpressionType.INFINITY
                    || hasSingularity(integral))
                && AbsoluteValueIntegral.integrateAbsoluteValue(integral, evaluator) == null) {
            return new InfiniteBoundsRule(integral);
        } else {
            return null;
        }
    }

    /**
     * True when, between two constant bounds, the integrand is unbounded at a root or critical
     * point. A point where it is only undefined but has the same finite value on both sides (a
     * removable gap such as x = 2 in (x^2-4)/(x-2)) does not count.
     */
    private static boolean hasSingularity(Integral integral) {
        // Roots are searched numerically over [lower, upper], so both bounds must have numeric
        // values; an infinite bound is handled separately in match.
        if (!integral.getLower().isConstant() || !integral.getUpper().isConstant()) {
            return false;
        }
        Expression[] roots = ExpressionUtil.findAllRoots(integral.getIntegrand(), integral.getLower().numericValue(), integral.getUpper().numericValue());
        if (roots == null) {
            return false;
        }
        // Each root is tested on its own, and the first non-removable one ends the scan with true.
        for (Expression root : roots) {
            float r = root.numericValue();
            // A finite value at r, such as an ordinary zero of the integrand, is not a
            // singularity.
            if (isFinite(valueAt(integral, r))) {
                continue;
            }
            // The probe step grows with the root: r = 2 gives h = 0.002, and r = 500 gives h =
            // 0.5.
            float h = 1.0E-3f * Math.max(1, Math.abs(r));
            float left = valueAt(integral, r - h);
            float right = valueAt(integral, r + h);
            // The point is singular if either side is non-finite or the two sides differ by more
            // than 1% of max(1, |left|). For 1/x at 0 the sides are -1000 and 1000, a gap of 2000
            // > 10, so this returns true. For (x^2-4)/(x-2) at 2 they are about 3.998 and 4.002, a
            // gap of 0.004 < 0.04, so the scan continues.
            if (!isFinite(left) || !isFinite(right) || Math.abs(left - right) > 1.0E-2f * Math.max(1, Math.abs(left))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Substitutes x for the integration variable and evaluates numerically; isFinite then screens
     * the value for NaN or infinity.
     */
    private static float valueAt(Integral integral, float x) {
        return new Substitute(integral.getIntegrand(), integral.getVariable(), Constant.valueOf(x)).computeResult().numericValue();
    }

    private static boolean isFinite(float v) {
        return !Float.isNaN(v) && !Float.isInfinite(v);
    }

    @Override
    protected Expression computeResult() {
        Expression newExp = null;
        Integral integralExpr = (Integral) operands[0];

        Expression resultSum;
        // The limit variable is t unless the first variable found in the integral is named t, in
        // which case k is used so the two names do not clash.
        Variable variable = new Variable("t");
        if (integralExpr.findOfType(ExpressionType.VARIABLE).toString().equals("t")) {
            variable = new Variable("k");
        }

        Expression lower = integralExpr.getLower().copy();
        Expression upper = integralExpr.getUpper().copy();

        new Variable("b");
        new Variable("a");

        Expression[] roots;

        // Roots are looked for only between two constant bounds; with an infinite bound roots
        // stays null and both root branches below are skipped.
        if (lower.isConstant() && upper.isConstant()) {
            roots = ExpressionUtil.findAllRoots(integralExpr.getIntegrand(), lower.numericValue(), upper.numericValue());
        } else {
            roots = null;
        }

        int count = 0;
        // count records how many bounds were replaced by the limit variable, and newExp keeps the
        // value that variable approaches. With both bounds infinite, newExp ends up as the upper
        // one, but count == 2 then takes the split branch, which does not read it.
        if (integralExpr.getLower().type() == ExpressionType.INFINITY) {
            newExp = lower.copy();
            lower = variable;
            count++;
        }

        if (integralExpr.getUpper().type() == ExpressionType.INFINITY) {
            newExp = upper.copy();
            count++;
            upper = variable;
        }

        // A bound equal to a root gets sign -1 at the upper end (approached from below) and +1 at
        // the lower end (from above).
        if (roots != null && integralExpr.getUpper().numericValue() == roots[0].numericValue()) {
            newExp = upper.copy();
            count++;
            newExp.setSign(-1);
            upper = variable;
        }

        if (roots != null && integralExpr.getLower().numericValue() == roots[0].numericValue()) {
            newExp = lower.copy();
            newExp.setSign(1);
            count++;
            lower = variable;
        }

        // No bound was replaced, so the integral is split at roots[0]. For example, bounds -1 and
        // 1 with root 0 give the integral from 0 to 1 plus the one from -1 to 0.
        if (count == 0) {
            resultSum = new Sum(new Integral(integralExpr.getVariable(), integralExpr.getIntegrand(), roots[0], upper), new Integral(integralExpr.getVariable(), integralExpr.getIntegrand(), lower, roots[0]));
            // The shown identity is additivity: the integral from c to a equals the one from b to
            // a plus the one from c to b, with b as the split point.
            this.equation = new Equation(new Integral(new Variable("t"), new Variable("f(t)"), new Variable("c"), new Variable("a")), new Sum(new Integral(new Variable("t"), new Variable("f(t)"), new Variable("b"), new Variable("a")), new Integral(new Variable("t"), new Variable("f(t)"), new Variable("c"), new Variable("b"))), Relation.EQ);
        } else if (count == 2) {
            Expression newSum;
            // With two replaced bounds, the split point is roots[0] + 1, or 0 when there are no
            // roots. An integer root is folded into a constant, so a root of 3 gives 4.
            if (roots == null) {
                newSum = new IntegerConstant(0);
            } else if (roots[0].type() == ExpressionType.INTEGER) {
                newSum = new IntegerConstant(roots[0].intValue() + 1);
            } else {
                newSum = new Sum(roots[0], new IntegerConstant(1));
            }
            // Both pieces keep one of the original infinite bounds, so each piece again has
            // exactly one infinite bound.
            resultSum = new Sum(new Integral(integralExpr.getVariable(), integralExpr.getIntegrand(), newSum, integralExpr.getUpper()), new Integral(integralExpr.getVariable(), integralExpr.getIntegrand(), integralExpr.getLower(), newSum));
            this.equation = new Equation(new Integral(new Variable("t"), new Variable("f(t)"), new Variable("c"), new Variable("a")), new Sum(new Integral(new Variable("t"), new Variable("f(t)"), new Variable("b"), new Variable("a")), new Integral(new Variable("t"), new Variable("f(t)"), new Variable("c"), new Variable("b"))), Relation.EQ);
        } else {
            // Exactly one bound was replaced, so the proper integral between the remaining bound
            // and the variable is wrapped in a limit as the variable tends to newExp.
            Integral newIntegral = new Integral(integralExpr.getVariable(), integralExpr.getIntegrand(), lower, upper);
            resultSum = new LimitExpression(variable, newExp, newIntegral);

            // The displayed identity follows which bound was replaced, tested in this order: lower
            // infinite, upper infinite, upper at the root, and otherwise lower at the root.
            if (integralExpr.getLower().type() == ExpressionType.INFINITY) {
                this.equation = new Equation(new Integral(new Variable("t"), new Variable("f(t)"), new Infinity(), new Variable("a")), new LimitExpression(new Variable("u"), new Infinity(), new Integral(new Variable("t"), new Variable("f(t)"), new Variable("u"), new Variable("a"))), Relation.EQ);
            } else {
                if (integralExpr.getUpper().type() == ExpressionType.INFINITY) {
                    this.equation = new Equation(new Integral(new Variable("t"), new Variable("f(t)"), new Variable("b"), new Infinity()), new LimitExpression(new Variable("u"), new Infinity(), new Integral(new Variable("t"), new Variable("f(t)"), new Variable("b"), new Variable("u"))), Relation.EQ);
                } else if (roots != null && integralExpr.getUpper().numericValue() == roots[0].numericValue()) {
                    this.equation = new Equation(new Integral(new Variable("t"), new Variable("f(t)"), new Variable("b"), new Variable("a")), new LimitExpression(new Variable("u"), new Variable("a-"), new Integral(new Variable("t"), new Variable("f(t)"), new Variable("b"), new Variable("u"))), Relation.EQ);
                } else {
                    this.equation = new Equation(new Integral(new Variable("t"), new Variable("f(t)"), new Variable("b"), new Variable("a")), new LimitExpression(new Variable("u"), new Variable("b+"), new Integral(new Variable("t"), new Variable("f(t)"), new Variable("u"), new Variable("a"))), Relation.EQ);
                }
            }
        }

        // The rewritten expression keeps the flags of the original integral.
        return resultSum.withFlags(operands[0].getFlags());
    }

    @Override
    public Step apply(StepContext context) {
        Expression expression = context.getExpression();
        // Only an integral is passed to match; any other expression yields null, meaning the rule
        // does not apply.
        return expression.type() == ExpressionType.INTEGRAL ? match((Integral) expression, context.getEvaluator()) : null;
    }

    @Override
    public StatementText describe() {
        StatementText stepText = new StatementText();
        // equation is set in computeResult, so this must run after the result has been computed.
        stepText.appendExpression(equation);
        return stepText;
    }
}
