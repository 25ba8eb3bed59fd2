package app.integral.rules;

import algebra.solver.ExpressionUtil;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.Messages;
import math.base.StatementText;
import math.expr.AbsoluteValue;
import math.expr.IntegerConstant;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Integral;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Sum;
import math.expr.Variable;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;

/**
 * Integral of a function containing Absolute value, split into fragments.
 *
 */
public class AbsoluteValueIntegral extends BaseStep implements StepFactory {
    /**
     * A text message, if empty then string is created by describe.
     */
    private String message = "";

    /**
     * The expression to integrate.
     */
    private final Expression expression;

    /**
     * Constructs a new integral,
     * @param integral the original integral
     * @param expression the expression to integrate.
     * @param message the text message.
     */
    public AbsoluteValueIntegral(Integral integral, Expression expression, String message) {
        // The message is kept as given; an empty message makes describe() show the general
        // break-at-zeros text.
        super(integral);
        this.expression = expression;
        this.message = message;
    }

    /**
     * Attempts an integral of a function containing Absolute value split into fragments, based on the
     * possible value ranges of the expression under the absolute value.
     * @param integral the integral.
     * @param evaluator the evaluator.
     * @return the resulting integral.
     */
    public static AbsoluteValueIntegral integrateAbsoluteValue(Integral integral, Evaluator evaluator) {
        // The integrand is copied so that the replacements below never change the original
        // integral.
        Expression expr = integral.getIntegrand().copy();
        if (!integral.isDefinite() && integral.getIntegrand().contains(ExpressionType.ABSOLUTEVALUE)) {
            // Indefinite integral: every absolute value is dropped, keeping its sign
            while (true) {
                Expression abs = expr.find(ExpressionType.ABSOLUTEVALUE);
                // The loop ends only when find returns no absolute value, so every nested or
                // repeated one has been replaced by then.
                if (abs == null) {
                    String msg = Messages.translate("because_indefinite_integral_drop_abs", false, false);
                    // The integration variable of the original integral is kept for the new
                    // integral.
                    return new AbsoluteValueIntegral(integral, new Integral(integral.getVariable(), expr), msg);
                }
                else {
                    expr = expr.replace(ExpressionType.ABSOLUTEVALUE, abs.getOperand(0).copy().setNegative(abs.isNegative()));
                }
            }
        } else if (integral.isDefinite() && integral.getIntegrand().contains(ExpressionType.ABSOLUTEVALUE)) {
            // Only the first absolute value found is examined; any others stay in the integrand
            // unchanged.
            AbsoluteValue absValue = (AbsoluteValue) expr.find(ExpressionType.ABSOLUTEVALUE).copy();
            Expression lower = integral.getLowerBound();
            Expression upper = integral.getUpperBound();
            // Roots are looked for symbolically first. A numeric search inside [lo, hi] follows
            // only when that gives null and both bounds are numbers.
            Expression[] roots = ExpressionUtil.findRoots(absValue.getOperand(0));
            if (roots == null && lower.isNumber() && upper.isNumber()) {
                float lo = lower.floatValue();
                float hi = upper.floatValue();
                roots = ExpressionUtil.findRootsInRange(absValue.getOperand(0), lo, hi);
            }

            // Symbolic bounds, or an operand without roots, fall through to null.
            if (lower.isNumber() && upper.isNumber() && roots != null) {
                float lo = lower.floatValue();
                float hi = upper.floatValue();
                Expression[] fragments = null;
                // The sign of the operand is tested at the midpoint of the bounds; for bounds 0
                // and 4 the test point is 2. signPositive is true when the operand is not positive
                // there, so |a| is rewritten as -a.
                boolean signPositive = !ExpressionUtil.isPositiveSolution(new Quotient(new Sum(upper, lower), new IntegerConstant(2)), absValue.getOperand(0));
                // A negated absolute value flips the sign chosen above.
                signPositive ^= absValue.isNegative();
                String msg = signPositive ? "|a| = -a" + Messages.translate("if", false, false) + "a < 0" :
                        "|a| = a" + Messages.translate("if", false, false)  + "a > 0";
                if (roots.length == 1) {
                    double r = roots[0].floatValue();
                    if (r >= hi || r <= lo) {
                        // The absolute value is replaced over the whole interval by its operand,
                        // negated when signPositive is true. The integral keeps its own sign.
                        Expression newexpr = new Integral(integral.getVariable(), expr.copy().replace(ExpressionType.ABSOLUTEVALUE, absValue.getOperand(0).setNegative(signPositive)), lower, upper).setNegative(integral.isNegative());
                        return new AbsoluteValueIntegral(integral, newexpr, msg);
                    } else if (r < hi) {
                        // Clearing the message makes describe() show the split rule instead of a
                        // sign rule.
                        msg = "";
                        fragments = new Expression[2];
                        // The interval is cut at the root into [lower, root] and [root, upper];
                        // only the second piece carries the sign of the original integral.
                        fragments[0] = (new Integral(integral.getVariable(), expr.copy(), lower, roots[0]));
                        fragments[1] = (new Integral(integral.getVariable(), expr.copy(), roots[0], upper).setNegative(integral.isNegative()));
                        return new AbsoluteValueIntegral(integral, new Sum(fragments[0], fragments[1]), msg);
                    }
                } else if (roots.length == 2) {
                    // findRoots gives the larger root first; the cases below take r < r2.
                    if (roots[0].floatValue() > roots[1].floatValue())
                        roots = new Expression[]{roots[1], roots[0]};
                    double r = roots[0].floatValue();
                    double r2 = roots[1].floatValue();
                    if (r2 <= lo || r >= hi || (r2 >= hi && r <= lo)) {
                        // The sign is tested again at the midpoint (lower + upper) / 2, the same
                        // point as above.
                        signPositive = !ExpressionUtil.isPositiveSolution(new Quotient(new Sum(lower, upper), new IntegerConstant(2)), absValue.getOperand(0));
                        signPositive ^= absValue.isNegative();
                        msg = signPositive ? "|a| = -a" + Messages.translate("if", false, false) + "a < 0" :
                                "|a| = a" + Messages.translate("if", false, false) + "a > 0";
                        // Here the negation is set on the whole rewritten integrand rather than on
                        // the operand alone.
                        Expression newexpr = new Integral(integral.getVariable(), expr.copy().replace(ExpressionType.ABSOLUTEVALUE, absValue.getOperand(0)).setNegative(signPositive), lower, upper).setNegative(integral.isNegative());
                        return new AbsoluteValueIntegral(integral, newexpr, msg);
                    } else if (r <= lo || r2 >= hi) {
                        // Exactly one root lies inside: the interval is cut there into [lower,
                        // root] and [root, upper].
                        Expression cut = r <= lo ? roots[1] : roots[0];
                        msg = "";
                        Expression newexpr = new Sum(new Integral(integral.getVariable(), expr.copy(), lower, cut),
                                new Integral(integral.getVariable(), expr.copy(), cut, upper).setNegative(integral.isNegative()));
                        return new AbsoluteValueIntegral(integral, newexpr, msg);
                    } else if (r2 < hi && r > lo) {
                        // The bounds are stored in the order lower, roots[0], roots[1], upper,
                        // giving the pieces [lower, r], [r, r2] and [r2, upper].
                        fragments = new Expression[4];
                        fragments[0] = lower;
                        fragments[1] = roots[0];
                        fragments[2] = roots[1];
                        fragments[3] = upper;

                        Expression newexpr = new Sum(new Integral(integral.getVariable(), expr.copy(), fragments[0], fragments[1]),
                                new Integral(integral.getVariable(), expr.copy(), fragments[1], fragments[2]),
                                new Integral(integral.getVariable(), expr.copy(), fragments[2], fragments[3]).setNegative(integral.isNegative()));
                        return new AbsoluteValueIntegral(integral, newexpr, msg);
                    }
                }
            }
        }
        // Null means this rule does not apply to the integral.
        return null;
    }

    /**
     * Creates new integral.
     * @return the new integral.
     */
    @Override
    protected Expression computeResult() {
        // The stored expression takes on the negation of the original integral held in
        // operands[0].
        return expression.copy().setNegative(operands[0].isNegative());
    }

    /**
     * Attempts an integral of a function containing Absolute value split into fragments, based on the
     * possible value ranges of the expression under the absolute value.
     * Calls integrateAbsoluteValue.
     * @param stepContext the step context.
     * @return the step which holds the solved integral.
     */
    public AbsoluteValueIntegral integrate(StepContext stepContext) {
        Expression expr = stepContext.getExpression();
        if (expr.getType() != ExpressionType.INTEGRAL) {
            return null;
        }
        return integrateAbsoluteValue((Integral) expr, stepContext.getEvaluator());
    }

    /**
     * Attempts an integral of a function containing Absolute value split into fragments, based on the
     * possible value ranges of the expression under the absolute value.
     * Calls integrate(StepContext)
     * @param stepContext the step context.
     * @return the step which holds the solved integral.
     */
    @Override
    public Step apply(StepContext stepContext) {
        return integrate(stepContext);
    }

    /**
     * Describes an integral of a function containing Absolute value split into fragments, based on the
     * possible value ranges of the expression under the absolute value.
     * @return the resulting math expression.
     */
    @Override
    public StatementText describe() {
        StatementText stat = new StatementText();
        // An empty message shows the general rule: the integral from c to a equals the integral
        // from b to a plus the integral from c to b.
        if (message.equals("")) {
            stat.appendTranslated("Break", true, true);
            stat.appendExpression(new Integral(new Variable("t"), new Variable("|f(t)|")));
            stat.appendTranslated("at zeros of f", true, true);
            Expression expr = new Equation(new Integral(new Variable("t"), new Variable("f(t)"), new Variable("c"),
                    new Variable("a")), new Sum(new Integral(new Variable("t"), new Variable("f(t)"), new Variable("b"),
                    new Variable("a")), new Integral(new Variable("t"), new Variable("f(t)"), new Variable("c"),
                    new Variable("b"))), Relation.EQ);
            stat.appendExpression(expr);
        }
        else
            stat.appendText(message);
        return stat;
    }
}
