/*
 * Builds limit steps for three shapes of limit body: a power, a product whose last factor is a
 * logarithm, and the quotient ln(u + 1)/u. A power is rewritten as e raised to the limit of its
 * natural log, but only when direct evaluation finds nothing useful. A product has its log
 * argument rewritten, and the rewrite is then chained through further calls to tryExponentialLimit
 * and a final simplify step inside a MultiStepLimitOp; if no rewrite applies, it falls back to a
 * product of factor limits. The static fields repeated and pending, and LimitStep.flipped, are
 * shared by every call and carry state between recursive calls.
 */
package app.calc.limit;

import java.util.ArrayList;

import algebra.factor.LcdCombine;
import algebra.fractions.RationalizeDenominator;
import algebra.solver.ExpressionCompare;
import algebra.solver.ExpressionUtil;
import app.model.BaseStep;
import app.model.CarryDownStep;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Equation;
import math.expr.LimitExpression;
import math.expr.EulerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Logarithm;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Sum;
import math.expr.Symbol;
import mm.rules.algebra.ExpandTermRule;
import mm.rules.trig.TrigSubstitution;

/**
 * Step to calculate limits of exponential functions
 */
public class ExponentialLimitOp extends BaseStep implements StepFactory, LimitOperation {

    /**
     * Set when the product branch splits ln(1 + u) into two limits; the chaining loop reads it to
     * decide whether a follow-up with no step still counts as success. Being static, it is shared
     * across all calls.
     */
    public static boolean repeated = false;
    /**
     * Limit the power branch is currently rewriting; a request for a limit with the same string
     * form returns null, which stops re-entry on that input during the simplification. In this
     * class it is cleared only when the rewrite succeeds.
     */
    public static LimitExpression pending;
    boolean checked = false;

    /**
     * Fixed result of this step, set once in the constructor and handed out as a copy by
     * computeResult.
     */
    private final Expression expression;

    /**
     * Creates a new instance. No checking of validity.
     *
     * @param input the limit to take
     * @param expr result
     */
    private ExponentialLimitOp(LimitExpression input, Expression expr) {
        super(input);
        expression = expr.copy();
    }

    /**
     * Rewrites num/den as den/den + (num - den)/den when the evaluator reports the quotient
     * unsolved. For example, (x+3)/x becomes x/x + (x+3-x)/x, the 1 + u shape the product branch
     * looks for. Otherwise it returns the evaluator's next result, or null when either part is
     * undefined or no step exists.
     */
    private static Expression expandLimitTerm(Expression input, Expression term, Evaluator evaluator) {
        Expression numerator = ((Quotient) term).getNumerator();
        Expression denominator = ((Quotient) term).getDenominator();
        Expression proposedSolution = null;

        if (denominator.isUndefined() || numerator.isUndefined()) {
            proposedSolution = null;
        } else if (evaluator.isUnsolved(term)) {
            Expression first = new Quotient(denominator, denominator);
            Expression second = new Quotient(new Sum(numerator, denominator.copy().negate()), denominator);

            proposedSolution = new Sum(first, second);

        } else {
            Step evaluate = evaluator.evaluate(term);
            if (evaluate != null) {
                // A StepException leaves the result null, so the caller builds no rewrite.
                try {

                    proposedSolution = evaluate.advance();
                } catch (StepException exc) {

                }
            }

        }
        return proposedSolution;
    }

    /**
     * Attempt to return an exponential step
     *
     * @param input (x = value, a^x)
     * @param evaluator engine for evaluation
     * @return a step
     */
    public static Step tryExponentialLimit(LimitExpression input, Evaluator evaluator) {
        // Limits containing a derivative get no exponential step.
        if (input.containsType(ExpressionType.DIFFERENTATION)) {
            return null;
        }
        // Unwrap one level of parentheses so the shape checks see the actual power, product or
        // quotient.
        Expression f = input.getExpression().copy();
        if (f.getType() == ExpressionType.PARENTHESES) {
            f = f.getChild(0);
        }
        if (f.getType() == ExpressionType.RAISEDEXPRESSION) {
            if (LimitStep.hasExponential) {
                return null;
            }
            Power power = (Power) f.copy();
            Step evaluate = evaluator.evaluate(power);
            // The exponential rewrite is tried only when the evaluator has no step for the power,
            // only carries it down, or its step uses a trig substitution, rationalizing, LCD
            // combining or term expansion.
            if (evaluate == null || evaluate instanceof CarryDownStep || ExpressionUtil.containsFunctionType(evaluate, TrigSubstitution.class) || ExpressionUtil.containsFunctionType(evaluate, RationalizeDenominator.class) || ExpressionUtil.containsFunctionType(evaluate, LcdCombine.class) || ExpressionUtil.containsFunctionType(evaluate, ExpandTermRule.class)) {
                Expression b = power.getBase();
                // For lim x→0 of (1+x)^(1/x) this is lim x→0 of ln((1+x)^(1/x)), with the same
                // variable and point; the step result becomes e raised to that limit.
                LimitExpression log = new LimitExpression(input.getVariable(), input.getPoint().copy(), new Logarithm(new EulerConstant(), power));

                Power testPower = new Power(new EulerConstant(), log);
                if (b.containsType(ExpressionType.INFINITY)) {
                    return null;
                }

                // Comparing the whole limit as a string detects re-entry on the same input while
                // the log limit below is being simplified.
                if (pending != null && pending.toString().equals(input.toString())) {
                    return null;
                }
                pending = (LimitExpression) input.copy();
                // LimitStep.flipped stays true during the simplification; in this class it is
                // reset only when the simplification succeeds.
                LimitStep.flipped = true;
                // A non-null simplification only accepts the rewrite; the result stays e^(log
                // limit), not the simplified value.
                if (LimitStep.simplifyUntilMatch(pending, log, evaluator, ExponentialLimitOp.class.toString(), false) != null) {
                    LimitStep.flipped = false;
                    pending = null;
                    return new ExponentialLimitOp(input, testPower);
                }
            }
        } else if (f.getType() == ExpressionType.PRODUCT) {
            Expression transformed = null;
            Product product = (Product) f.copy();
            if (product.containsType(ExpressionType.LOGARITHM)) {
                Expression[] newFactors = product.getChildren();
                Expression product1;
                // product1 holds every factor but the last: a*b for a*b*ln(c), and just a for
                // a*ln(c).
                if (product.childCount() > 2) {
                    Expression[] newProduct = new Expression[product.childCount() - 1];
                    for (int x = 0; x < newProduct.length; x++) {
                        newProduct[x] = product.getChild(x);
                    }
                    product1 = new Product(newProduct);
                } else {
                    product1 = product.getChild(0);
                }
                // Both rewrites need the logarithm as the last factor; otherwise transformed stays
                // null and the factor-by-factor path below runs.
                if (newFactors[newFactors.length - 1].getType() == ExpressionType.LOGARITHM) {
                    Logarithm log = (Logarithm) newFactors[newFactors.length - 1];
                    //log(num/den)
                    if (log.getArgument().getType() == ExpressionType.QUOTIENT) {
                        // For example, x*ln((x+1)/x) becomes lim x*ln(x/x + (x+1-x)/x).
                        Expression proposedSolution = expandLimitTerm(input.getPoint().copy(), log.getArgument(), evaluator);
                        if (proposedSolution != null) {
                            transformed = new LimitExpression(input.getVariable(), input.getPoint().copy(), new Product(product1, new Logarithm(log.getBase(), proposedSolution)));
                        }
                    } else if (log.getArgument().getType() == ExpressionType.SUM) {
                        // For a sum of two quotients, each term is advanced one evaluation step on
                        // its own and the log of their sum is rebuilt. A failed step keeps that
                        // term unevaluated.
                        if (log.getArgument().childCount() == 2 && log.getArgument().getChild(0).getType() == ExpressionType.QUOTIENT
                                && log.getArgument().getChild(1).getType() == ExpressionType.QUOTIENT) {
                            Expression num = log.getArgument().getChild(0);
                            Expression den = log.getArgument().getChild(1);
                            Step evaluate = evaluator.evaluate(num);
                            if (evaluate != null) {
                                try {
                                    num = evaluate.advance();
                                } catch (StepException exc) {
                                }
                            }
                            evaluate = evaluator.evaluate(den);
                            if (evaluate != null) {
                                try {
                                    den = evaluate.advance();
                                } catch (StepException exc) {
                                }
                            }
                            if (num != null && !(!num.isNumeric() || num.intValue() == 1)) {
                            }
                            transformed = new LimitExpression(input.getVariable(), input.getPoint().copy(), new Product(product1, new Logarithm(log.getBase(), new Sum(num, den))));

                        }
                        // For ln(1 + u) with u tending to 0, the limit splits into lim(rest*u)
                        // times lim(ln(1+u)/u), and the quotient branch below turns the second
                        // into 1. For example, x*ln(1 + 1/x) becomes lim(x*(1/x)) *
                        // lim(ln(1+1/x)/(1/x)).
                        if (log.getArgument().childCount() == 2 && log.getArgument().getChild(0).getType() == ExpressionType.INTEGER
                                && log.getArgument().getChild(0).intValue() == 1) {

                            // Limit of u alone, taken with no pending limit to compare against.
                            Expression step = LimitStep.simplifyUntilMatch(null, new LimitExpression(input.getVariable(), input.getPoint(), log.getArgument().getChild(1)), evaluator, ExponentialLimitOp.class.toString(), false);
                            if (step != null && step.isNumeric() && step.floatValue() == 0) {
                                if (newFactors.length == 2) {
                                    repeated = true;
                                    transformed = new Product(new LimitExpression(input.getVariable(), input.getPoint().copy(),
                                            new Product(newFactors[0].copy(), log.getArgument().getChild(1))), new LimitExpression(input.getVariable(), input.getPoint().copy(),
                                                    new Quotient(newFactors[1].copy(), log.getArgument().getChild(1))));
                                } else {
                                    repeated = true;
                                    transformed = new Product(new LimitExpression(input.getVariable(), input.getPoint().copy(),
                                            new Product(product1, log.getArgument().getChild(1))), new LimitExpression(input.getVariable(), input.getPoint().copy(),
                                                    new Quotient(newFactors[newFactors.length - 1].copy(), log.getArgument().getChild(1))));
                                }

                            } else {
                                // If u does not tend exactly to 0, no rewrite is made.
                                transformed = null;
                            }
                        }

                    }
                }
                if (transformed != null) {
                    // Chaining: the rewrite is advanced, and while the result is still a single
                    // limit expression tryExponentialLimit is applied again. Everything collected
                    // ends with a simplify step.
                    ArrayList multistep = new ArrayList();
                    Step newStep = new ExponentialLimitOp(input, transformed);
                    multistep.add(newStep);
                    try {

                        Expression proposedSolution = newStep.advance();
                        while (newStep != null && proposedSolution.getType() == ExpressionType.LIMITEXPRESSION) {
                            multistep.add(newStep);
                            newStep = tryExponentialLimit((LimitExpression) proposedSolution, evaluator);
                            if (newStep != null) {
                                proposedSolution = newStep.advance();
                            } else {
                                // A follow-up with no step ends the chain: null is returned unless
                                // repeated is set, in which case it is cleared and the current
                                // result is simplified.
                                if (false == repeated) {
                                    return null;
                                }
                                repeated = false;
                                break;
                            }
                        }
                        newStep = SimplifyStep.create(proposedSolution, evaluator);
                        multistep.add(newStep);
                        proposedSolution = newStep.advance();
                        return new MultiStepLimitOp(input, (Step[]) multistep.toArray(new Step[0]));
                    } catch (StepException exc) {
                        return new ExponentialLimitOp(input, transformed);
                    }
                } else {
                    // take the limit of each factor separately
                    LimitExpression[] equations = new LimitExpression[newFactors.length];
                    for (int x = 0; x != newFactors.length; x++) {
                        equations[x] = new LimitExpression(input.getVariable(), input.getPoint().copy(), newFactors[x].copy());
                    }
                    Expression initialExpression = new Product(equations);
                    Object[] steps = evaluator.collectSteps(initialExpression, Evaluator.maxSteps);
                    if (steps != null) {
                        // steps[0] holds the final expression reached by collectSteps.
                        Expression proposedSolution = (Expression) steps[0];
                        if (proposedSolution != null && !proposedSolution.containsType(ExpressionType.LIMITEXPRESSION)) {
                            Expression simplifyStep = LimitStep.simplifyUntilMatch((LimitExpression) input.copy(), new LimitExpression(input.getVariable(), input.getPoint().copy(), proposedSolution), evaluator, ExponentialLimitOp.class.toString(), false);
                            if (simplifyStep != null) {
                                return new ExponentialLimitOp(input, initialExpression);
                            }
                        }
                    }

                }
            }
        } else if (f.getType() == ExpressionType.QUOTIENT) {
            Expression num = ((Quotient) f).getNumerator();
            Expression den = ((Quotient) f).getDenominator();
            if (num.getType() == ExpressionType.LOGARITHM) {
                // ln(u + 1)/u with u → 0, with either order of the sum, gives 1.
                if (ExpressionCompare.isEquivalent(((Logarithm) num).getBase(), new EulerConstant()) && ((Logarithm) num).getArgument().childCount() == 2 && (ExpressionCompare.isEquivalent(((Logarithm) num).getArgument().getChild(0), den) && ExpressionCompare.isEquivalent(((Logarithm) num).getArgument().getChild(1), new IntegerConstant(1)) || ExpressionCompare.isEquivalent(((Logarithm) num).getArgument().getChild(1), den) && ExpressionCompare.isEquivalent(((Logarithm) num).getArgument().getChild(0), new IntegerConstant(1)))) {
                    Expression denLimit = LimitStep.simplifyUntilMatch(null, new LimitExpression(input.getVariable(), input.getPoint().copy(), den.copy()), evaluator, ExponentialLimitOp.class.toString(), false);
                    // The denominator must tend exactly to 0: ln(x+1)/x at x→0 gives 1, while at
                    // x→1 the denominator tends to 1 and no step is made.
                    if (denLimit != null && denLimit.isNumeric() && denLimit.floatValue() == 0) {
                        return new ExponentialLimitOp(input, new IntegerConstant(1));
                    }
                }
            }
        }

        return null;
    }

    @Override
    protected Expression computeResult() {
        return expression.copy();
    }

    /**
     *
     * @param input from user input
     * @return exponentialStep
     */
    @Override
    public Step apply(StepContext input) {
        // From a step context only limits whose body is directly a power are tried; parenthesized
        // powers, products and quotients get null here.
        Expression f = input.getExpression();
        if (f.getType() == ExpressionType.LIMITEXPRESSION && ((LimitExpression) f).getExpression().getType() == ExpressionType.RAISEDEXPRESSION) {
            return tryExponentialLimit((LimitExpression) f, input.getEvaluator());
        }
        return null;
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        text.appendTranslated("ExponentialLimitsOp", false, false);
        // The description shows the general rule lim b^x = e^(lim ln(b^x)) with the symbols x, a
        // and b, not the actual input.
        text.appendExpression(new Equation(new LimitExpression(new Symbol("x"), new Symbol("a"), new Power(new Symbol("b"), new Symbol("x"))), new Power(new EulerConstant(), new LimitExpression(new Symbol("x"), new Symbol("a"), new Logarithm(new EulerConstant(), new Power(new Symbol("b"), new Symbol("x"))))), Relation.EQ));

        return text;
    }

}
