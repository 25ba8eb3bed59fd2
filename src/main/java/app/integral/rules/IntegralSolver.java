/*
 * Performs one step of symbolic integration on an Integral expression. The static integrateTerm
 * acts as a gate: it checks the shape of the integrand and returns an IntegralSolver, a
 * SimplifyStep that rewrites a root as a power, or null when no pattern is supported.
 * computeResult then applies the single rewrite or antiderivative that matches the integrand's
 * type, and describe reports the chosen rule and a generic identity. computeResult sets the fields
 * ruleName and checkEquation, so describe shows them only after computeResult has run. Signs are
 * kept apart from structure: each branch builds new nodes and XORs the negation flags of the
 * integral and the integrand onto the result.
 */
package app.integral.rules;

import java.util.ArrayList;
import java.util.List;

import algebra.solver.ExpressionCompare;
import algebra.solver.ExpressionDivision;
import algebra.solver.ExpressionUtil;
import algebra.solver.Simplifier;
import math.base.Messages;
import math.base.StatementText;
import math.expr.AbsoluteValue;
import math.expr.IntegerConstant;
import math.expr.Equation;
import math.expr.EulerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Integral;
import math.expr.Logarithm;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Root;
import math.expr.Sum;
import math.expr.Symbol;
import math.expr.Variable;
import math.expr.trig.Cosecant;
import math.expr.trig.Cosine;
import math.expr.trig.Cotangent;
import math.expr.trig.Secant;
import math.expr.trig.Sine;
import math.expr.trig.Tangent;
import math.expr.trig.TrigFunction;
import app.func.inversetrig.ArcTan;
import app.solve.Evaluator;
import app.solve.StepContext;
import app.model.BaseStep;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import mm.e.chainrule.DerivativeRule;
import algebra.fractions.MoveExponent;
import app.rules.algebra.ConvertToExponent;
import mm.steps.rules.SolverSettings;
import mm.rules.algebra.TrigSquareIdentity;
import mm.rules.trig.TrigSubstitution;
import mm.rules.trig.TrigIdentityRule;

/**
 * A BaseStep that also acts as its own StepFactory: apply screens expressions through
 * integrateTerm, and computeResult reads the integral back as operands[0] and casts it to
 * Integral.
 */
public class IntegralSolver extends BaseStep implements StepFactory {
    /**
     * Message key for describe, passed through Messages.translate. It stays null when no branch
     * sets it. Some branches store plain English text, and one stores text that has already been
     * translated.
     */
    private String ruleName;
    /**
     * A generic identity written in placeholder variables such as t or Θ, shown beside the rule
     * name. It is never used in the computation itself.
     */
    private Equation checkEquation;

    /**
     * Only stores the integral. All shape checks that computeResult depends on are made in
     * integrateTerm, so instances are normally built there.
     */
    public IntegralSolver(Integral expr) {
        super(expr);
    }

    /**
     * Pulls constant factors out of a product. Each child with no variable stays as a factor, and
     * each child that contains a variable is wrapped in its own Integral with the same variable
     * and bounds. For example, the children 3 and x give 3 · ∫x with the original bounds.
     */
    private Expression substituteArgs(Product p, Variable var, Expression lower, Expression upper) {
        List<Expression> plist = new ArrayList<Expression>();
        for (int i = 0; i < p.childCount(); i++) {
            if (!p.getChild(i).containsType(ExpressionType.VARIABLE)) {
                plist.add(p.getChild(i));
            } else {
                plist.add(new Integral(var, p.getChild(i), lower, upper));
            }
        }
        return new Product(plist.toArray(new Expression[plist.size()]));
    }

    /**
     * Applies normalizeSum to the numerator and the denominator separately and rebuilds the
     * quotient. computeResult uses it when either part has a sum with a common coefficient.
     */
    private Quotient normalizePair(Expression num, Expression denom) {
        return new Quotient(normalizeSum(num), normalizeSum(denom));
    }

    /**
     * Returns null when no supported pattern matches, which leaves the integral to other rules.
     * Constant, negated or splittable integrands skip the type checks and are accepted directly,
     * because computeResult has generic branches for them. All other integrands must pass the
     * per-type switch.
     */
    public static Step integrateTerm(Integral operand, Evaluator ev) {
        Step integralStep = null;

        // A definite integral is left alone until both bounds are fully evaluated, so the bounds
        // computeResult copies are already in their final form.
        if (operand.isDefinite() && (!ev.isEvaluated(operand.getLowerBound()) || !ev.isEvaluated(operand.getUpperBound()))) {
            return null;
        }

        // Works on a copy with parentheses stripped, just as computeResult does, so both methods
        // see the same top-level type and the operand itself is untouched.
        Expression integrand = operand.getIntegrand().copy().stripParentheses();
        Expression variable = operand.getVariable().copy();

        // If any of these conditions fails, control goes to the final return. That path relies on
        // computeResult's constant rule, its pull-minus rule or its splitFactors fallback.
        if (integrand.containsType(ExpressionType.VARIABLE) && !integrand.isNegative() && ExpressionUtil.splitFactors(integrand) == null) {
            // Bound swapping comes before any pattern test, matching the order in computeResult,
            // where the swap also comes before the type switch.
            if (isSubstitutable(operand)) {
                return new IntegralSolver(operand);
            }
            switch (integrand.getType()) {
            // Sums are split term by term and a bare variable uses the power rule. Both are always
            // supported, so these types only need the final bound check.
            case SUM:
            case VARIABLE:
            case INTEGER:
                break;
            case PRODUCT: {
                Product product = (Product)integrand;
                // The accepted product shapes mirror computeResult's product branch: several
                // factors with exactly one variable factor (constants get pulled out), several
                // constant factors that include e or a constant (the c·t rule), or e to a variable
                // power times sin or cos.
                if (product.childCount() > 1 && ExpressionUtil.countVariables(product) == 1 || product.childCount() > 1 && ExpressionUtil.countVariables(product) == 0 && (product.containsType(ExpressionType.E) || product.containsType(ExpressionType.CONSTANT)) || isSinCosProduct(product)) {
                    break;
                }
                if (product.childCount() == 2 && ExpressionUtil.isVariableTerm(product.getChild(0)) && product.getChild(1).getType() == ExpressionType.ROOT && ExpressionUtil.isVariableTerm(product.getChild(0))) {
                    ev.isEvaluated(product);
                }
                // Any other product is rejected and left for other rules.
                return null;
            }
            case QUOTIENT: {
                Quotient quotient = (Quotient)integrand;
                Expression denom = quotient.getDenominator();
                Expression num = quotient.getNumerator();
                // Sin or cos over e to a variable power skips every quotient test below and is
                // accepted. computeResult then moves the exponential up with a negated exponent.
                if (!isTrigRatio(quotient)) {
                    // a root of the variable in the denominator is rewritten as a power
                    if ((num.getType() == ExpressionType.VARIABLE || num.getType() == ExpressionType.INTEGER) && denom.getType() == ExpressionType.ROOT && (((Root)denom).radicand().stripParentheses().getType() == ExpressionType.VARIABLE || ((Root)denom).radicand().getType() == ExpressionType.RAISEDEXPRESSION && ((Power)((Root)denom).radicand()).base().stripParentheses().getType() == ExpressionType.VARIABLE)) {
                        // Builds a two-level simplification. The numerator is evaluated and the
                        // root denominator becomes a power, then the integral's other children are
                        // evaluated, with children 2 and 3 only for a definite integral. The
                        // quotient with a power in the denominator is then matched on a later
                        // pass.
                        ArrayList<Step> stlist = new ArrayList<Step>();
                        Step[] steps = new Step[] {ev.evaluate(num), new ConvertToExponent((Root)denom)};
                        stlist.add(new SimplifyStep(quotient, steps));
                        stlist.add(ev.evaluate(operand.getChild(1)));
                        if (operand.isDefinite()) {
                            stlist.add(ev.evaluate(operand.getChild(2)));
                            stlist.add(ev.evaluate(operand.getChild(3)));
                        }
                        return new SimplifyStep(operand, stlist.toArray(new Step[0]));
                    }
                    if (!SolverSettings.DEBUG_MODE && (ExpressionUtil.isVariableTerm(num) || num.getType() == ExpressionType.ROOT && ExpressionUtil.isVariableTerm(((Root)num).radicand())) && !ExpressionUtil.isVariableTerm(denom) && denom.getType() == ExpressionType.ROOT) {
                        ExpressionUtil.isVariableTerm(((Root)denom).radicand());
                    }
                    // Only quotients outside two groups are tested further. The first group is a
                    // variable or integer over the variable raised to a variable-free power, which
                    // computeResult handles by moving the power up. The second is any quotient
                    // with a sum whose common coefficient is not 1, which computeResult
                    // normalizes. Both groups break out and are accepted.
                    if ((num.getType() != ExpressionType.VARIABLE && num.getType() != ExpressionType.INTEGER || denom.getType() != ExpressionType.RAISEDEXPRESSION || ((Power)denom).base().getType() != ExpressionType.VARIABLE || ((Power)denom).exponent().containsType(ExpressionType.VARIABLE)) && !hasNontrivialSum(num) && !hasNontrivialSum(denom)) {
                        // When both numerator and denominator depend on the variable, no quotient
                        // rule applies, for example x/(x+1).
                        if (denom.containsType(ExpressionType.VARIABLE) && num.containsType(ExpressionType.VARIABLE)) {
                            return null;
                        }
                        // 1/√(x^2 + c) is accepted by matching the first radicand term's text
                        // against the variable name plus "^2". For example, radicand x^2+4 gives
                        // rvar "x" and child 0 "x^2", so the integral is accepted. The order of
                        // terms matters: 4+x^2 does not match here.
                        if (num.getType() == ExpressionType.INTEGER && num.getValue() == 1 && denom.getType() == ExpressionType.ROOT && ((Root)denom).index().getType() == ExpressionType.INTEGER && ((Root)denom).index().getValue() == 2) {
                            Expression radicand = ((Root)denom).radicand().copy();
                            String rvar = radicand.findTerm(ExpressionType.VARIABLE).toString();
                            if (radicand.getType() == ExpressionType.SUM && radicand.childCount() == 2 && radicand.getChild(0).toString().equals(rvar + "^2") && !radicand.getChild(1).containsType(ExpressionType.VARIABLE)) {
                                break;
                            }
                        }
                        // Rejects the quotient unless the denominator or the numerator fits a
                        // shape that computeResult's quotient branch handles. A denominator fits
                        // only when ExpressionUtil.countVariables gives 1 and it is a product, the
                        // variable, a power of the variable, |variable|, a trig function under the
                        // numerator test, sin or cos of the variable, sin² to cos³ over a
                        // variable-free numerator, or a two-term sum of ±variable² and a
                        // variable-free term. A numerator fits when it is a product, variable,
                        // power, trig function or |variable| counted with one variable.
                        if ((denom.getType() != ExpressionType.PRODUCT && denom.getType() != ExpressionType.VARIABLE
                                && (denom.getType() != ExpressionType.RAISEDEXPRESSION || ((Power)denom).base().getType() != ExpressionType.VARIABLE)
                                && (denom.getType() != ExpressionType.ABSOLUTEVALUE || denom.getChild(0).stripParentheses().getType() != ExpressionType.VARIABLE)
                                && (!(denom instanceof TrigFunction) || num.getType() == ExpressionType.INTEGER || num.getValue() == 1)
                                && (denom.getType() != ExpressionType.SINUS && denom.getType() != ExpressionType.COSINUS || denom.getChild(0).getType() != ExpressionType.VARIABLE)
                                && (denom.getType() != ExpressionType.RAISEDEXPRESSION || ((Power)denom).exponent().getType() != ExpressionType.INTEGER
                                    || ((Power)denom).exponent().getValue() != 2 && ((Power)denom).exponent().getValue() != 3
                                    || ((Power)denom).base().getType() != ExpressionType.SINUS && ((Power)denom).base().getType() != ExpressionType.COSINUS
                                    || num.containsType(ExpressionType.VARIABLE))
                                && (denom.getType() != ExpressionType.SUM || denom.childCount() != 2
                                    || denom.getChild(0).isNegative() != denom.getChild(1).isNegative() && denom.getChild(0).getType() != ExpressionType.RAISEDEXPRESSION
                                    || (!ExpressionCompare.isEquivalent(ExpressionCompare.normalizeTerm(denom.getChild(0)), new Power(variable, new IntegerConstant(2))) || denom.getChild(1).containsType(ExpressionType.VARIABLE))
                                        && (!ExpressionCompare.isEquivalent(ExpressionCompare.normalizeTerm(denom.getChild(1)), new Power(variable, new IntegerConstant(2))) || denom.getChild(0).containsType(ExpressionType.VARIABLE)))
                                || ExpressionUtil.countVariables(denom) != 1)
                                && (num.getType() != ExpressionType.PRODUCT && num.getType() != ExpressionType.VARIABLE && num.getType() != ExpressionType.RAISEDEXPRESSION && !(num instanceof TrigFunction)
                                    && (num.getType() != ExpressionType.ABSOLUTEVALUE || num.getChild(0).stripParentheses().getType() != ExpressionType.VARIABLE)
                                    || ExpressionUtil.countVariables(num) != 1)) {
                            return null;
                        }
                    }
                }
                // Every quotient that was not rejected above reaches this break and then only
                // faces the bound check.
                break;
            }
            case RAISEDEXPRESSION: {
                Power power = (Power)integrand;
                // The accepted powers are: the variable to an evaluated, variable-free exponent; e
                // or a variable-free base to the bare variable; sin or cos of the variable to -2
                // or any even integer; sec or csc of the variable squared or to an odd power.
                // Java's % gives -1 for negative odd values, so sec^-3 fails the odd test.
                if (power.base().getType() == ExpressionType.VARIABLE && !power.exponent().containsType(ExpressionType.VARIABLE) && ev.isEvaluated(power.exponent()) && !power.base().isNegative()
                        || power.base().getType() == ExpressionType.E && power.exponent().getType() == ExpressionType.VARIABLE && ev.isEvaluated(power.exponent())
                        || !power.base().containsType(ExpressionType.VARIABLE) && power.exponent().getType() == ExpressionType.VARIABLE && ev.isEvaluated(power.exponent())
                        || (power.base().getType() == ExpressionType.SINUS || power.base().getType() == ExpressionType.COSINUS) && power.base().getChild(0).getType() == ExpressionType.VARIABLE && power.exponent().getType() == ExpressionType.INTEGER && (power.exponent().getValue() == -2 || power.exponent().getValue() % 2 == 0)
                        || (power.base().getType() == ExpressionType.SECANT || power.base().getType() == ExpressionType.COSECANT) && power.base().getChild(0).getType() == ExpressionType.VARIABLE && power.exponent().getType() == ExpressionType.INTEGER && power.exponent().getValue() == 2
                        || (power.base().getType() == ExpressionType.SECANT || power.base().getType() == ExpressionType.COSECANT) && power.base().getChild(0).getType() == ExpressionType.VARIABLE && power.exponent().getType() == ExpressionType.INTEGER && power.exponent().getValue() % 2 == 1) {
                    break;
                }
                // Every other power is left for other rules.
                return null;
            }
            case ROOT: {
                Root root = (Root)integrand;
                // Only roots of the bare variable, of a power of the variable, or of a form c^t
                // with a real or integer base c and a variable exponent (tested by
                // isPowerOfVariable) are rewritten.
                if (root.radicand().getType() != ExpressionType.VARIABLE && (root.radicand().getType() != ExpressionType.RAISEDEXPRESSION || ((Power)root.radicand()).base().getType() != ExpressionType.VARIABLE && !isPowerOfVariable((Power)root.radicand()))) {
                    return null;
                }
                // A negated radicand is not rewritten into a power.
                if (root.radicand().isNegative()) {
                    return null;
                }
                // Returns a simplification step rather than an IntegralSolver. The root becomes a
                // power, and the remaining children are evaluated as in the quotient case, so a
                // later pass meets the power rule.
                ArrayList<Step> stlist = new ArrayList<Step>();
                stlist.add(new ConvertToExponent(root));
                stlist.add(ev.evaluate(operand.getChild(1)));
                if (operand.isDefinite()) {
                    stlist.add(ev.evaluate(operand.getChild(2)));
                    stlist.add(ev.evaluate(operand.getChild(3)));
                }
                return new SimplifyStep(operand, stlist.toArray(new Step[0]));
            }
            case ABSOLUTEVALUE:
                // An absolute value is accepted only for a definite integral of a trig function
                // whose bounds are negatives of each other or have 0 as one bound. These are the
                // three cases computeResult's absolute-value branch covers.
                if (operand.isDefinite() && integrand.getChild(0) instanceof TrigFunction && (ExpressionCompare.isStructurallyEqual(operand.getLowerBound(), operand.getUpperBound().copy().negate()) || operand.getLowerBound().getType() == ExpressionType.INTEGER && operand.getLowerBound().getValue() == 0 || operand.getUpperBound().getType() == ExpressionType.INTEGER && operand.getUpperBound().getValue() == 0)) {
                    break;
                }
                return null;
            case TANGENT:
            case SINUS:
            case COSINUS:
            case COTANGENT:
            case SECANT:
            case COSECANT:
                // Basic trig integrals are accepted only when the argument is exactly the
                // integration variable after stripping parentheses, so sin(2x) is rejected.
                if (integrand.getChild(0).stripParentheses().getType() == ExpressionType.VARIABLE) {
                    break;
                }
                return null;
            default:
                return null;
            }
            // A pattern that matched still needs evaluated bounds before a solver is returned;
            // otherwise integralStep stays null.
            if (!operand.isDefinite() || (ev.isEvaluated(operand.getLowerBound()) && ev.isEvaluated(operand.getUpperBound()))) {
                integralStep = new IntegralSolver(operand);
            }
            return integralStep;
        }
        // Constant, negated or factor-splittable integrands are always handed to computeResult,
        // which covers each of them generically.
        return new IntegralSolver(operand);
    }

    /**
     * True for exactly two unnegated factors with e to a variable-term exponent first and sin or
     * cos of a variable term second. The reversed order, sin x · e^x, does not match.
     */
    private static boolean isSinCosProduct(Product integrand) {
        return integrand.childCount() == 2 && !integrand.getChild(0).isNegative() && !integrand.getChild(1).isNegative() && isExponentialOfVariable(integrand.getChild(0)) && isTrigOfVariable(integrand.getChild(1));
    }

    /**
     * True when the numerator is sin or cos of a variable term and the denominator is e to a
     * variable-term power, with neither part negated.
     */
    private static boolean isTrigRatio(Quotient quot) {
        return !quot.getChild(0).isNegative() && !quot.getChild(1).isNegative() && isExponentialOfVariable(quot.getDenominator()) && isTrigOfVariable(quot.getNumerator());
    }

    /**
     * True for c^t with a variable exponent and a base that is a real number or an integer, for
     * example 2^x.
     */
    private static boolean isPowerOfVariable(Power p) {
        return p.exponent().getType() == ExpressionType.VARIABLE && (p.base().isRealNumber() || p.base().getType() == ExpressionType.INTEGER);
    }

    /**
     * Accepts e^(u) where u, after stripping parentheses and ExpressionCompare.normalizeTerm, has
     * type VARIABLE. Parentheses around the base are ignored.
     */
    public static boolean isExponentialOfVariable(Expression expr) {
        return expr.getType() == ExpressionType.RAISEDEXPRESSION && ((Power)expr).base().stripParentheses().getType() == ExpressionType.E && ExpressionCompare.normalizeTerm(((Power)expr).exponent().stripParentheses()).getType() == ExpressionType.VARIABLE;
    }

    /**
     * True for a definite integral whose bounds contain no variables or constants and whose lower
     * bound has strictly lower complexity than the upper bound. After computeResult swaps the
     * bounds the inequality reverses, so the swap cannot repeat, and equal complexities never
     * swap.
     */
    public static boolean isSubstitutable(Integral integralExpr) {
        return integralExpr.isDefinite() && !integralExpr.getLowerBound().containsType(ExpressionType.VARIABLE) && !integralExpr.getLowerBound().containsType(ExpressionType.CONSTANT) && !integralExpr.getUpperBound().containsType(ExpressionType.VARIABLE) && !integralExpr.getUpperBound().containsType(ExpressionType.CONSTANT) && integralExpr.getLowerBound().complexity() < integralExpr.getUpperBound().complexity();
    }

    /**
     * Only sine and cosine count here. The argument is checked after normalizeTerm, so it must
     * normalize to a VARIABLE-type node.
     */
    public static boolean isTrigOfVariable(Expression arg) {
        return (arg.getType() == ExpressionType.SINUS || arg.getType() == ExpressionType.COSINUS) && ExpressionCompare.normalizeTerm(arg.getChild(0)).getType() == ExpressionType.VARIABLE;
    }

    /**
     * True only for a Sum for which Simplifier.combineSum returns non-null and the coefficient
     * extracted from that combined sum has a value other than 1. Non-sums always give false.
     */
    private static boolean hasNontrivialSum(Expression expr) {
        if (expr.getType() == ExpressionType.SUM) {
            Expression sum = Simplifier.combineSum((Sum)expr);
            if (sum != null && ExpressionUtil.extractCoefficient(sum).getValue() != 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rewrites a sum with a common coefficient k, where k is not 1, as the product k · (expr ÷ k),
     * using ExpressionDivision. Expressions that are not sums are returned unchanged.
     */
    private Expression normalizeSum(Expression expr) {
        if (expr.getType() == ExpressionType.SUM) {
            Expression sum = Simplifier.combineSum((Sum)expr);
            if (sum != null) {
                sum = ExpressionUtil.extractCoefficient(sum);
            }
            if (sum.getValue() != 1) {
                Expression remainder = ExpressionDivision.divideExpressions(expr, sum);
                expr = (new Product(sum, remainder));
            }
        }
        return expr;
    }

    /**
     * Performs exactly one rewrite, chosen by integrand type. Each branch either returns at once
     * or sets result and leaves the labeled block for the shared ending. Every early return
     * produces an expression that still contains an integral, so none of them needs the
     * definite-bounds wrapper applied at the end.
     */
    @Override
    protected Expression computeResult() {
        Expression integrand = ((Integral)operands[0]).getIntegrand().copy().stripParentheses();
        // Requires the integral's variable to be a Variable node; any other node type makes this
        // cast throw ClassCastException.
        Variable variable = (Variable)((Integral)operands[0]).getVariable().copy();
        Expression result = null;

        // Breaking out of the labeled block jumps straight to the final assembly. A plain break
        // inside the switch only leaves the switch and reaches the constant rule.
        integrate: {
            if (!integrand.containsType(ExpressionType.VARIABLE)) {
                if (integrand.isSingleFactor() && integrand.getValue() == 1) {
                    variable.copy().withNegation((operands[0].isNegative() ^ integrand.isNegative()));
                }

                // Constant rule: ∫c dt = c·t. Only the integral's own sign is applied, and the
                // integrand keeps its sign inside the product.
                checkEquation = new Equation(new Integral(new Variable("t"), new Symbol("c")), new Symbol("c*t  (c constant)"), Relation.EQ);
                result = new Product(integrand, variable).copy().withNegation(operands[0].isNegative());
            } else if (integrand.isNegative()) {
                // Pulls a leading minus out of the integrand. The new integral holds the positive
                // integrand, and its sign is the inverse of the original integral's, so ∫ -sin x
                // becomes -∫ sin x.
                ruleName = "int_pull_minus";
                result = ( new Integral(variable, integrand.withNegation(false), ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound()).withNegation(!operands[0].isNegative()));
            } else {
                if (isSubstitutable((Integral)operands[0])) {
                    // Uses ∫ from a to b = -∫ from b to a. The upper and lower bounds trade places
                    // and the sign flips, which turns the complexity test in isSubstitutable false
                    // afterwards.
                    checkEquation = new Equation(new Integral(new Variable("t"), new Symbol("u"), new Variable("b"), new Variable("a")), new Integral(new Variable("t"), new Symbol("u"), new Variable("a"), new Variable("b")).withNegation(true), Relation.EQ);
                    return new Integral(variable, integrand, ((Integral)operands[0]).getUpperBound(), ((Integral)operands[0]).getLowerBound()).copy().withNegation(!operands[0].isNegative());
                }

                switch (integrand.getType()) {
                case SUM: {
                    // Linearity: each term becomes its own integral with the same bounds, and the
                    // sign combines the integrand's and the integral's. For example, ∫(x+3)
                    // becomes ∫x + ∫3.
                    List<Expression> plist = new ArrayList<Expression>();
                    for (int i = 0; i < integrand.childCount(); i++) {
                        plist.add(new Integral(variable, integrand.getChild(i), ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound()));
                    }

                    checkEquation = new Equation(new Integral(new Variable("t"), new Symbol("f(t)+g(t)")), new Sum(new Integral(new Variable("t"), new Symbol("f(t)")), new Integral(new Variable("t"), new Symbol("g(t)"))), Relation.EQ);
                    return new Sum(plist.toArray(new Expression[plist.size()])).withNegation((integrand.isNegative() ^ operands[0].isNegative()));
                }
                case PRODUCT: {
                    Product product = (Product)integrand;
                    // Products that splitFactors can split skip this block with result still null,
                    // and the fallback at the end pulls the first factor out.
                    if (ExpressionUtil.splitFactors(integrand) == null) {
                        if (isSinCosProduct(product)) {
                            ruleName = "int_detail_future";
                            // Closed form for e^(at)·sin(bt) or e^(at)·cos(bt), where a and b are
                            // the values extractCoefficient returns for the exponent and the trig
                            // argument. If these are 2 and 3 for e^(2x)·sin(3x), the result is
                            // e^(2x)/(2²+3²) · (2·sin 3x − 3·cos 3x). With cosine, the bracket is
                            // 3·sin 3x + 2·cos 3x.
                            Expression exponent = ((Power)product.findTerm(ExpressionType.RAISEDEXPRESSION)).exponent().stripParentheses();
                            Expression arg;
                            Sum integral;
                            if (product.containsType(ExpressionType.SINUS)) {
                                arg = product.findTerm(ExpressionType.SINUS).getChild(0).stripParentheses();
                                integral = new Sum(new Product(ExpressionUtil.extractCoefficient(exponent), new Sine(arg)),
                                                     new Product(ExpressionUtil.extractCoefficient(arg), new Cosine(arg)).copy().withNegation(true));
                            } else {
                                arg = product.findTerm(ExpressionType.COSINUS).getChild(0).stripParentheses();
                                integral = new Sum(new Product(ExpressionUtil.extractCoefficient(arg), new Sine(arg)),
                                                     new Product(ExpressionUtil.extractCoefficient(exponent), new Cosine(arg)));
                            }
                            Quotient quotient = new Quotient(product.findTerm(ExpressionType.RAISEDEXPRESSION), new Sum(new Power(ExpressionUtil.extractCoefficient(exponent), new IntegerConstant(2)), new Power(ExpressionUtil.extractCoefficient(arg), new IntegerConstant(2))));
                            result = new Product(quotient, integral).withNegation(operands[0].isNegative() ^ integrand.isNegative());
                        } else {
                            if (product.childCount() > 1 && ExpressionUtil.countVariables(product) == 1) {
                                ruleName = "int_pull_const";
                                // With exactly one variable factor, every constant factor moves
                                // outside the integral through substituteArgs.
                                return substituteArgs(product, variable, ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound()).withNegation(operands[0].isNegative() ^ integrand.isNegative());
                            }
                            // A product of constants alone, containing e, a named constant or π,
                            // integrates like any constant: the product times the variable.
                            if (product.childCount() > 1 && ExpressionUtil.countVariables(product) == 0 && (product.containsType(ExpressionType.E) || product.containsType(ExpressionType.CONSTANT) || product.containsType(ExpressionType.PI))) {
                                checkEquation = new Equation(new Integral(new Variable("t"), new Symbol("c")), new Symbol("c*t  (c constant)"), Relation.EQ);
                                result = new Product(product, variable.copy()).withNegation(operands[0].isNegative() ^ integrand.isNegative());
                            }
                        }
                    }
                    break integrate;
                }
                case QUOTIENT: {
                    Quotient quotient = (Quotient)integrand;
                    Expression denom = quotient.getDenominator();
                    Expression num = quotient.getNumerator();
                    // The quotient is handled here only when splitFactors finds no factor to pull
                    // out; otherwise result stays null and the fallback splits it.
                    if (ExpressionUtil.splitFactors(integrand.copy()) == null) {
                        // Signs are resolved first: any negated part sends the quotient to the
                        // sign rule below, and the rules that follow see unnegated parts.
                        if (!num.isNegative() && !denom.isNegative()) {
                            if (isTrigRatio(quotient)) {
                                ruleName = "move_denom_other_sign";
                                // The denominator e^(u) becomes e^(-u) as the first factor of a
                                // product with the trig numerator. That order is what
                                // isSinCosProduct requires, so the next pass applies the
                                // exponential-trig formula.
                                Power power = (Power)denom.copy();
                                result = new Integral(variable, new Product(new Power(power.base(), power.exponent().copy().negate()), num), ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound()).withNegation(num.isNegative() ^ denom.isNegative() ^ operands[0].isNegative());
                            } else {
                                // A sum with a common coefficient in either part goes to
                                // normalizePair instead.
                                if (!hasNontrivialSum(num) && !hasNontrivialSum(denom)) {
                                    // 1/√(t² + c) integrates to ln(t + √(t² + c)), using the same
                                    // text match on "^2" as integrateTerm. A square root that
                                    // fails the match falls through and the quotient is rebuilt
                                    // unchanged.
                                    if (num.getType() == ExpressionType.INTEGER && num.getValue() == 1 && denom.getType() == ExpressionType.ROOT && ((Root)denom).index().getType() == ExpressionType.INTEGER && ((Root)denom).index().getValue() == 2) {
                                        Expression radicand = ((Root)denom).radicand().copy();
                                        String rvar = radicand.findTerm(ExpressionType.VARIABLE).toString();
                                        if (radicand.getType() == ExpressionType.SUM && radicand.childCount() == 2 && radicand.getChild(0).toString().equals(rvar + "^2") && !radicand.getChild(1).containsType(ExpressionType.VARIABLE)) {
                                            checkEquation = new Equation(new Integral(new Variable("t"), new Quotient(new IntegerConstant(1), new Root(new Sum(new Power(new Variable("t"), 2), new IntegerConstant(-1))))), new Logarithm(new EulerConstant(), new Sum(new Variable("t"), new Root(new Sum(new Power(new Variable("t"), 2), new IntegerConstant(-1))))), Relation.EQ);
                                            result = new Logarithm(new EulerConstant(), new Sum(variable, new Root(radicand.copy()).copy())).withNegation(integrand.isNegative() ^ operands[0].isNegative());
                                            break integrate;
                                        }
                                    } else {
                                        if ((num.getType() == ExpressionType.VARIABLE || num.getType() == ExpressionType.INTEGER) && denom.getType() == ExpressionType.RAISEDEXPRESSION && ((Power)denom).base().getType() == ExpressionType.VARIABLE) {
                                            ruleName = "move_denom_other_sign";
                                            // A variable or integer over a power of the variable
                                            // becomes a product with a negated exponent. For
                                            // example, 3/x^2 becomes ∫ 3·x^(-2), which the product
                                            // rule then splits.
                                            Product product = new Product(num, new Power(((Power)denom).base(), ((Power)denom).exponent().copy().negate()));
                                            result = new Integral(variable, product, ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound()).withNegation(integrand.isNegative() ^ operands[0].isNegative());
                                            break integrate;
                                        }
                                        // With a variable-free denominator d, 1/d moves outside
                                        // the integral. A trig, power or bare-variable numerator
                                        // stays whole inside the integral.
                                        if (!denom.containsType(ExpressionType.VARIABLE)) {
                                            int numIndex = DerivativeRule.findVariableIndex(num);
                                            if (num instanceof TrigFunction) {
                                                ruleName = "int_pull_const";
                                                Quotient reciprocal = new Quotient(new IntegerConstant(1), denom);
                                                return new Product(reciprocal, new Integral(variable, num, ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound())).withNegation(integrand.isNegative() ^ operands[0].isNegative());
                                            }
                                            if (num.getType() == ExpressionType.RAISEDEXPRESSION) {
                                                ruleName = "int_pull_const";
                                                Quotient reciprocal = new Quotient(new IntegerConstant(1), denom);
                                                return new Product(reciprocal, new Integral(variable, num, ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound())).withNegation(integrand.isNegative() ^ operands[0].isNegative());
                                            }
                                            if (num.getType() == ExpressionType.VARIABLE) {
                                                Quotient reciprocal = new Quotient(new IntegerConstant(1), denom);
                                                ruleName = "int_pull_const";
                                                return new Product(reciprocal, new Integral(variable, num, ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound())).withNegation(integrand.isNegative() ^ operands[0].isNegative());
                                            }
                                            // For any other numerator, the child at the index
                                            // DerivativeRule.findVariableIndex returns stays in
                                            // the integral, and the rest of the numerator joins
                                            // 1/d outside. If that index points at sin x in 3·sin
                                            // x over 5, the result is (1/5 · 3) · ∫ sin x.
                                            Expression factor = num.getChild(numIndex);
                                            // The chosen child is replaced by 1 in the numerator,
                                            // which belongs to the integrand copy and not to the
                                            // operand. A two-child numerator then drops the 1 and
                                            // keeps just the other child.
                                            num.setChild(numIndex, new IntegerConstant(1));
                                            if (num.childCount() == 2) {
                                                if (numIndex == 0) {
                                                    num = num.getChild(1);
                                                } else if (numIndex == 1) {
                                                    num = num.getChild(0);
                                                }
                                            }
                                            Product coefficient = new Product(new Quotient(new IntegerConstant(1), denom), num);
                                            ruleName = "int_pull_const";
                                            return new Product(coefficient, new Integral(variable, factor, ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound())).withNegation(integrand.isNegative() ^ operands[0].isNegative());
                                        }
                                        int denomIndex = DerivativeRule.findVariableIndex(denom);
                                        if (denom instanceof TrigFunction) {
                                            // 1/sin becomes csc and 1/cos becomes sec, each inside
                                            // an integral with the same bounds, so the next pass
                                            // can use the csc and sec antiderivatives.
                                            if (num.getType() == ExpressionType.INTEGER && num.getValue() == 1) {
                                                if (denom.getType() == ExpressionType.SINUS) {
                                                    checkEquation = new Equation(new Quotient(new IntegerConstant(1), new Sine(new Variable("\u0398"))), new Cosecant(new Variable("\u0398")), Relation.EQ);
                                                    Cosecant cosecant = new Cosecant(denom.getChild(0));
                                                    result = new Integral(variable, cosecant, ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound()).withNegation(integrand.isNegative() ^ operands[0].isNegative());
                                                    break integrate;
                                                }
                                                if (denom.getType() == ExpressionType.COSINUS) {
                                                    checkEquation = new Equation(new Quotient(new IntegerConstant(1), new Cosine(new Variable("\u0398"))), new Secant(new Variable("\u0398")), Relation.EQ);
                                                    Secant secant = new Secant(denom.getChild(0));
                                                    result = new Integral(variable, secant, ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound()).withNegation(integrand.isNegative() ^ operands[0].isNegative());
                                                    break integrate;
                                                }
                                            }
                                            // With any other numerator, the numerator is taken
                                            // outside the integral, and sine and cosine
                                            // denominators become csc and sec inside it.
                                            Expression inverse = denom.getType() == ExpressionType.SINUS ? new Cosecant(denom.getChild(0)) : denom.getType() == ExpressionType.COSINUS ? new Secant(denom.getChild(0)) : denom;
                                            result = new Product(num, new Integral(variable, inverse, ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound())).withNegation(integrand.isNegative() ^ operands[0].isNegative());
                                            break integrate;
                                        }
                                        if (denom.getType() != ExpressionType.RAISEDEXPRESSION) {
                                            if (denom.getType() == ExpressionType.VARIABLE) {
                                                // num over the bare variable gives num · ln|t|, and
                                                // the factor is left out when num is the integer 1.
                                                // For example, 3/x gives 3·ln|x|.
                                                checkEquation = new Equation(new Integral(new Variable("t"), new Variable("1/t")), new Logarithm(new EulerConstant(), new AbsoluteValue(new Variable("t"))), Relation.EQ);
                                                result = new Logarithm(new EulerConstant(), new AbsoluteValue(denom));
                                                if (num.getType() != ExpressionType.INTEGER || num.getValue() != 1) {
                                                    result = new Product(num.copy(), result);
                                                }
                                                result.withNegation(integrand.isNegative() ^ operands[0].isNegative());
                                                break integrate;
                                            }
                                            if (denom.getType() == ExpressionType.ABSOLUTEVALUE) {
                                                // |t| equals sgn(t)·t, so num/|t| becomes
                                                // sgn(t)·(num/t). sgn is a text Symbol built from
                                                // the variable's string, and the integral keeps its
                                                // bounds.
                                                checkEquation = new Equation(new AbsoluteValue(new Variable("t")), new Variable("sgn(t)*t"), Relation.EQ);
                                                Quotient inner = new Quotient(num.copy(), denom.getChild(0).stripParentheses());
                                                Product signed = new Product(new Symbol("sgn(" + variable + ")"), inner);
                                                result = new Integral(variable, signed, ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound());
                                                result.withNegation(integrand.isNegative() ^ operands[0].isNegative());
                                                break integrate;
                                            }
                                            // For a two-term sum, the variable-free child is taken
                                            // as the square a² and the other child supplies the
                                            // coefficient of t². Mixed signs mean a difference of
                                            // squares, and equal signs mean a sum of squares.
                                            if (denom.getType() == ExpressionType.SUM) {
                                                Expression square;
                                                Expression coefficient;
                                                if (!denom.getChild(0).containsType(ExpressionType.VARIABLE)) {
                                                    square = denom.getChild(0).stripParentheses().copy();
                                                    coefficient = ExpressionUtil.extractCoefficient(denom.getChild(1).stripParentheses());
                                                } else {
                                                    square = denom.getChild(1).stripParentheses().copy();
                                                    coefficient = ExpressionUtil.extractCoefficient(denom.getChild(0).stripParentheses());
                                                }
                                                boolean difference = false;
                                                if (denom.getChild(0).isNegative() != denom.getChild(1).isNegative()) {
                                                    difference = true;
                                                    square.withNegation(false);
                                                }
                                                Expression root;
                                                // a is the base when the square is already p², for
                                                // example a² gives a. Otherwise a is a √ node left
                                                // unsimplified, so 9 gives √9.
                                                if (square.getType() == ExpressionType.RAISEDEXPRESSION && ((Power)square).exponent().getValue() == 2) {
                                                    root = ((Power)square).base();
                                                } else {
                                                    root = new Root(square);
                                                }
                                                if (difference) {
                                                    // x^2 - a^2: partial fractions give a logarithm
                                                    Sum minus = new Sum(variable, root.copy().withNegation(true));
                                                    Sum plus = new Sum(variable, root);
                                                    Quotient ratio;
                                                    // The log ratio is (t − a)/(t + a) when the first
                                                    // term is positive. When the first term is negated,
                                                    // the ratio is (t + a)/(−t + a).
                                                    if (!denom.getChild(0).isNegative()) {
                                                        ratio = new Quotient(minus, plus);
                                                    } else {
                                                        Sum flipped = new Sum(variable.copy().withNegation(true), root);
                                                        ratio = new Quotient(plus, flipped);
                                                    }
                                                    result = new Product(new Quotient(new IntegerConstant(1), new Product(new IntegerConstant(2), root)), new Logarithm(new EulerConstant(), new AbsoluteValue(ratio)));
                                                    checkEquation = new Equation(new Integral(new Variable("x"), new Variable("1/(x^2-a^2)")), new Product(new Variable("1/(2a)"), new Logarithm(new EulerConstant(), new Variable("|(x-a)/(x+a)|"))), Relation.EQ);
                                                    result.withNegation(integrand.isNegative() ^ num.isNegative() ^ operands[0].isNegative());
                                                    break integrate;
                                                }
                                                // x^2 + a^2: arctangent
                                                if (coefficient != null && coefficient.getValue() != 1) {
                                                    // If the t² coefficient k is not 1, the result is
                                                    // arctan(√k·t/a)/(√k·a). For example, t²+4 with k =
                                                    // 1 gives arctan(t/√4)/√4.
                                                    result = new Quotient(new ArcTan(new Quotient(new Product(new Root(coefficient), variable), root)), new Product(new Root(coefficient), root));
                                                } else {
                                                    result = new Quotient(new ArcTan(new Quotient(variable, root)), root);
                                                }
                                                checkEquation = new Equation(new Integral(new Variable("t"), new Quotient(new IntegerConstant(1), new Sum(new Power(new Variable("x"), 2), new Power(new Variable("a"), 2)))), new Quotient(new ArcTan(new Variable("x/a")), new Variable("a")), Relation.EQ);
                                                // The sign of the first denominator term also enters
                                                // this XOR, so a negated leading term flips the
                                                // arctangent result.
                                                result.withNegation(integrand.isNegative() ^ num.isNegative() ^ operands[0].isNegative() ^ denom.getChild(0).isNegative());
                                                break integrate;
                                            }
                                            // For other denominators, such as products, the child
                                            // at the index findVariableIndex returns becomes
                                            // 1/child inside the integral, and num over the
                                            // remaining factors moves out. If that child is x in
                                            // 3/(2·x), the result is 3/2 · ∫ 1/x.
                                            Quotient reciprocal = new Quotient(new IntegerConstant(1), denom.getChild(denomIndex));
                                            denom.setChild(denomIndex, new IntegerConstant(1));
                                            if (denom.childCount() == 2) {
                                                if (denomIndex == 0) {
                                                    denom = denom.getChild(1);
                                                } else if (denomIndex == 1) {
                                                    denom = denom.getChild(0);
                                                }
                                            }
                                            Quotient coefficient = new Quotient(num, denom);
                                            ruleName = "int_pull_const";
                                            return new Product(coefficient, new Integral(variable, reciprocal, ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound())).withNegation(integrand.isNegative() ^ operands[0].isNegative());
                                        }
                                        // A numerator free of the variable over sin or cos squared
                                        // or cubed becomes csc^n or sec^n. This branch also sets
                                        // the static TrigIdentityRule.applied flag.
                                        if (denom.getType() == ExpressionType.RAISEDEXPRESSION && ((Power)denom).exponent().getType() == ExpressionType.INTEGER && (((Power)denom).exponent().getValue() == 2 || ((Power)denom).exponent().getValue() == 3) && (((Power)denom).base().getType() == ExpressionType.SINUS || ((Power)denom).base().getType() == ExpressionType.COSINUS) && !num.containsType(ExpressionType.VARIABLE)) {
                                            TrigIdentityRule.applied = true;
                                            TrigFunction trig = (TrigFunction)((Power)denom).base();
                                            Power power;
                                            if (trig.getType() == ExpressionType.SINUS) {
                                                checkEquation = new Equation(new Quotient(new IntegerConstant(1), new Sine(new Variable("t"))), new Cosecant(new Variable("t")), Relation.EQ);
                                                // The integer exponent is carried over, so 1/sin³ t
                                                // becomes ∫ csc³ t, which the odd csc reduction
                                                // handles next. 1/cos² t becomes ∫ sec² t, which
                                                // integrates to tan t.
                                                power = new Power(new Cosecant(trig.getChild(0)), ((Power)denom).exponent().getValue());
                                            } else {
                                                checkEquation = new Equation(new Quotient(new IntegerConstant(1), new Cosine(new Variable("t"))), new Secant(new Variable("t")), Relation.EQ);
                                                power = new Power(new Secant(trig.getChild(0)), ((Power)denom).exponent().getValue());
                                            }
                                            result = new Integral(variable, power, ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound());
                                            if (num.getType() != ExpressionType.INTEGER || num.getValue() != 1) {
                                                result = new Product(num.copy(), result);
                                            }
                                            result.withNegation(operands[0].isNegative() ^ integrand.isNegative());
                                            break integrate;
                                        }
                                        try {
                                            // MoveExponent turns the power denominator into a
                                            // power with the exponent moved up. ruleName is set
                                            // only after advance succeeds, so a StepException
                                            // leaves describe without a rule name.
                                            Expression fracExpr = new MoveExponent(denom).advance();
                                            ruleName = "move_denom_other_sign";
                                            if (num.getType() == ExpressionType.INTEGER && num.getValue() == 1) {
                                                return new Integral(variable, fracExpr.copy(), ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound()).withNegation(integrand.isNegative() ^ operands[0].isNegative());
                                            }
                                            // A numerator other than 1 adds a pull-constant step.
                                            // The two translated messages are joined with a
                                            // newline, and describe passes this text through
                                            // Messages.translate again.
                                            ruleName = Messages.translate(ruleName, false, false) + "\n" + Messages.translate("int_pull_const", false, false);
                                            result = new Product(num, new Integral(variable, fracExpr.copy(), ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound())).withNegation(integrand.isNegative() ^ operands[0].isNegative());
                                            break integrate;
                                        }
                                        catch (StepException ex) {
                                            // the denominator cannot be moved up; keep the quotient as it is
                                        }
                                    }
                                    // Reached when no rule produced a rewrite. The integral is
                                    // rebuilt from the same numerator and denominator, with no
                                    // rule name or check equation.
                                    quotient.setChild(0, num);
                                    quotient.setChild(1, denom);
                                    return new Integral(variable, quotient, ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound()).withNegation(integrand.isNegative() ^ operands[0].isNegative());
                                }
                                // Rewrites sums with a common coefficient as coefficient times
                                // remainder, so later passes can pull the coefficient out.
                                Quotient normalized = normalizePair(num, denom);
                                ruleName = "Factor parts of the expression";
                                result = new Integral(variable, normalized, ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound()).withNegation(num.isNegative() ^ denom.isNegative() ^ operands[0].isNegative());
                            }
                        } else {
                            // Both parts are made positive and their signs are XORed onto the
                            // integral, so ∫ (−1)/x becomes −∫ 1/x.
                            ruleName = "Resolve signs on fraction";
                            result = new Integral(variable, new Quotient(num.copy().withNegation(false), denom.copy().withNegation(false)), ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound()).withNegation(num.isNegative() ^ denom.isNegative() ^ operands[0].isNegative());
                        }
                    }
                    break integrate;
                }
                case RAISEDEXPRESSION: {
                    Power power = (Power)integrand;
                    if (power.base().getType() == ExpressionType.VARIABLE && !power.exponent().containsType(ExpressionType.VARIABLE)) {
                        // The exponent -1 is special-cased before the power rule, because n+1
                        // would be 0. It gives ln|t|.
                        if (power.exponent().stripParentheses().getType() == ExpressionType.INTEGER && power.exponent().getValue() == -1) {
                            checkEquation = new Equation(new Integral(new Variable("t"), new Power(new Variable("t"), -1)), new Logarithm(new EulerConstant(), new AbsoluteValue(new Variable("t"))), Relation.EQ);
                            result = new Logarithm(new EulerConstant(), new AbsoluteValue(power.base().copy())).withNegation(integrand.isNegative() ^ operands[0].isNegative());
                            break integrate;
                        }
                        checkEquation = new Equation(new Integral(new Variable("t"), new Power(new Variable("t"), new Variable("n"))), new Product(new Power(new Variable("t"), new Variable("(n+1)")), new Variable("/(n+1)")), Relation.EQ);
                        // Power rule t^n → t^(n+1)/(n+1), with n+1 left as an unsimplified sum, so
                        // x^3 gives x^(3+1)/(3+1).
                        result = (new Quotient(new Power(power.base(), new Sum(power.exponent().copy(), new IntegerConstant(1))), new Sum(power.exponent().copy(), new IntegerConstant(1)))).withNegation(operands[0].isNegative() ^ integrand.isNegative());
                        break integrate;
                    }
                    if (power.base().getType() == ExpressionType.E && power.exponent().getType() == ExpressionType.VARIABLE) {
                        checkEquation = new Equation(new Integral(new Variable("t"), new Power(new Variable("e"), new Variable("t"))), new Power(new Variable("e"), new Variable("t")), Relation.EQ);
                        Expression integral = integrand.copy();
                        boolean negated = (integrand.isNegative() ^ operands[0].isNegative());
                        // e^u is its own antiderivative here, but a negated exponent also flips
                        // the result's sign, so ∫ e^(−x) gives −e^(−x).
                        result = integral.withNegation((power.exponent().isNegative() ^ negated));
                        break integrate;
                    }
                    if (!power.base().containsType(ExpressionType.VARIABLE) && power.exponent().getType() == ExpressionType.VARIABLE) {
                        checkEquation = new Equation(new Integral(new Variable("t"), new Power(new Variable("c"), new Variable("t"))), new Quotient(new Power(new Variable("c"), new Variable("t")), new Logarithm(new EulerConstant(), new Variable("c"))), Relation.EQ);
                        Quotient integral = new Quotient(new Power(power.base(), power.exponent()), new Logarithm(new EulerConstant(), power.base()));
                        boolean negated = (integrand.isNegative() ^ operands[0].isNegative());
                        // c^t gives c^t/ln c, with the same extra sign flip for a negated
                        // exponent. For example, 2^x gives 2^x/ln 2.
                        result = integral.withNegation((power.exponent().isNegative() ^ negated));
                        break integrate;
                    }
                    if ((power.base().getType() == ExpressionType.SINUS || power.base().getType() == ExpressionType.COSINUS) && power.base().getChild(0).getType() == ExpressionType.VARIABLE && power.exponent().getType() == ExpressionType.INTEGER && (power.exponent().getValue() == -2 || power.exponent().getValue() % 2 == 0)) {
                        // -2 is also even under %, so it is excluded here explicitly. An exponent
                        // 2k uses the half-angle form TrigSquareIdentity builds for this power,
                        // raised to k, so cos⁴ t gives ∫ (form)², and exponent 2 is used as it is.
                        if (power.exponent().getValue() % 2 == 0 && power.exponent().getValue() != -2) {
                            Expression integral;
                            if (power.base().getType() == ExpressionType.SINUS) {
                                integral = TrigSquareIdentity.buildSinePowerIdentity(power);
                                checkEquation = new Equation(new Power(new Sine(new Variable("t")), 2), new Product(new Variable("1-cos(2t)"), new Variable("/2")), Relation.EQ);
                            } else {
                                checkEquation = new Equation(new Power(new Cosine(new Variable("t")), 2), new Product(new Variable("1+cos(2t)"), new Variable("/2")), Relation.EQ);
                                integral = TrigSquareIdentity.buildCosinePowerIdentity(power);
                            }
                            Expression subst_int = power.exponent().getValue() != 2 ? new Power(integral, power.exponent().getValue() / 2) : integral;
                            result = new Integral(variable, subst_int, ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound()).withNegation(operands[0].isNegative() ^ integrand.isNegative());
                            break integrate;
                        }
                        if (power.base().getType() == ExpressionType.SINUS) {
                            checkEquation = new Equation(new Integral(new Variable("t"), new Power(new Sine(new Variable("t")), -2)), new Cosecant(new Variable("t")), Relation.EQ);
                            // sin^-2 becomes csc² and cos^-2 becomes sec², still under the
                            // integral, for the sec²/csc² rule on the next pass.
                            result = new Integral(variable, new Power(new Cosecant(power.base().getChild(0)), new Integer(2).intValue()), ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound()).withNegation(operands[0].isNegative() ^ integrand.isNegative());
                            break integrate;
                        }
                        checkEquation = new Equation(new Integral(new Variable("t"), new Power(new Cosine(new Variable("t")), -2)), new Secant(new Variable("t")), Relation.EQ);
                        result = new Integral(variable, new Power(new Secant(power.base().getChild(0)), new Integer(2).intValue()), ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound()).withNegation(operands[0].isNegative() ^ integrand.isNegative());
                        break integrate;
                    }
                    if ((power.base().getType() == ExpressionType.SECANT || power.base().getType() == ExpressionType.COSECANT) && power.base().getChild(0).getType() == ExpressionType.VARIABLE && power.exponent().getType() == ExpressionType.INTEGER && power.exponent().getValue() == 2) {
                        if (power.base().getType() == ExpressionType.COSECANT) {
                            checkEquation = new Equation(new Integral(new Variable("t"), new Power(new Cosecant(new Variable("t")), 2)), new Cotangent(new Variable("t")), Relation.EQ);
                            // ∫ csc² t = −cot t: the ! on the integral's sign builds in the
                            // formula's minus. sec² gives tan t with no extra sign.
                            result = new Cotangent(power.base().getChild(0)).withNegation(!operands[0].isNegative() ^ integrand.isNegative());
                            break integrate;
                        }
                        checkEquation = new Equation(new Integral(new Variable("t"), new Power(new Secant(new Variable("t")), 2)), new Tangent(new Variable("t")), Relation.EQ);
                        result = new Tangent(power.base().getChild(0)).withNegation(operands[0].isNegative() ^ integrand.isNegative());
                        break integrate;
                    }
                    if ((power.base().getType() == ExpressionType.SECANT || power.base().getType() == ExpressionType.COSECANT) && power.exponent().getType() == ExpressionType.INTEGER && power.exponent().getValue() % 2 == 1) {
                        // reduction formula for odd powers of sec and csc
                        int n = power.exponent().intValue();
                        TrigFunction trig = (TrigFunction)power.base();
                        // The remaining integral has exponent n−2, and for n = 3 it is plain sec
                        // or csc rather than a power of 1. It keeps the bounds, so a definite
                        // integral reduces again.
                        Integral bypartsIntegral = n == 3 ? (new Integral(variable, trig, ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound())) : new Integral(variable, new Power(trig, n - 2), ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound());
                        Expression integral;
                        if (trig.getType() == ExpressionType.SECANT) {
                            // The boundary term is sec^(n−1)·sin t/(n−1), or −csc^(n−1)·cos
                            // t/(n−1) for csc. For example, sec⁵ gives sec⁴·sin t/4 + 3/4 · ∫
                            // sec³.
                            integral = new Quotient(new Product(new Power(trig, (n - 1)), new Sine(trig.getChild(0))), new IntegerConstant(n - 1));
                        }
                        else {
                            integral = new Quotient(new Product(new Power(trig, (n - 1)), new Cosine(trig.getChild(0))), new IntegerConstant(n - 1)).copy().withNegation(true);
                        }
                        // For a definite integral, only the boundary term is wrapped in the
                        // bound-carrying Integral built with the extra true argument. The sum
                        // still contains an integral, so the final wrapper is skipped.
                        Expression boundaryTerm = ((Integral)operands[0]).isDefinite() ? new Integral(variable, integral, ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound(), true) : integral;
                        if (trig.getType() == ExpressionType.SECANT) {
                            checkEquation = new Equation(new Integral(new Variable("t"), new Power(new Secant(new Variable("t")), new Variable("m"))), new Sum(new Product(new Quotient(new Power(new Secant(new Variable("t")), new Variable("m-1")), new Variable("m-1")), new Sine(new Variable("t"))), new Product(new Quotient(new Variable("m-2"), new Variable("m-1")), new Integral(new Variable("t"), new Power(new Secant(new Variable("t")), new Variable("m-2"))))), Relation.EQ);
                        } else {
                            checkEquation = new Equation(new Integral(new Variable("t"), new Power(new Cosecant(new Variable("t")), new Variable("m"))), new Sum(new Product(new Quotient(new Power(new Cosecant(new Variable("t")), new Variable("m-1")), new Variable("m-1")), new Cosine(new Variable("t"))), new Product(new Quotient(new Variable("m-2"), new Variable("m-1")), new Integral(new Variable("t"), new Power(new Cosecant(new Variable("t")), new Variable("m-2"))))), Relation.EQ);
                        }
                        // Java evaluates constructor arguments left to right, so IntegerConstant(n - 2)
                        // reads n before --n lowers it. The coefficient is therefore (n-2)/(n-1),
                        // for example 3/4 for sec^5. n is not read after this line.
                        result = new Sum(boundaryTerm, new Product(new Quotient(new IntegerConstant((n - 2)), new IntegerConstant(--n)), bypartsIntegral)).withNegation(operands[0].isNegative() ^ integrand.isNegative());
                        break integrate;
                    }
                    // A power that matches none of these rules leaves the switch and reaches the
                    // constant rule below.
                    break;
                }
                case VARIABLE:
                    checkEquation = new Equation(new Integral(new Variable("t"), new Symbol("t")), new Product(new Power(new Variable("t"), 2), new Variable("/2")), Relation.EQ);
                    // ∫ t = t^(1+1)/(1+1), written with the same unsimplified n+1 sums as the
                    // general power rule.
                    result = new Quotient(new Power(integrand, new Sum(new IntegerConstant(1), new IntegerConstant(1))), new Sum(new IntegerConstant(1), new IntegerConstant(1))).withNegation(operands[0].isNegative() ^ integrand.isNegative());
                    break integrate;
                case INTEGER:
                    break;
                case ABSOLUTEVALUE:
                    // With bounds −a and a, the result is 2 · ∫ from the lower bound to 0. For
                    // example, bounds −2 and 2 give 2·∫ from −2 to 0.
                    if (ExpressionCompare.isStructurallyEqual(((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound().copy().negate())) {
                        ruleName = "if_f_cont_even";
                        checkEquation = new Equation(new Integral(new Variable("t"), new Variable("f(t)"), new Variable("a"), new Variable("-a")), new Product(new IntegerConstant(2), new Integral(new Variable("t"), new Variable("f(t)"), new Variable("a"), new Variable("0"))), Relation.EQ);
                        result = new Product(new IntegerConstant(2), new Integral(variable, integrand, ((Integral)operands[0]).getLowerBound(), new IntegerConstant(0))).withNegation(integrand.isNegative() ^ operands[0].isNegative());
                        break integrate;
                    }
                    if (((Integral)operands[0]).getUpperBound().getType() == ExpressionType.INTEGER && ((Integral)operands[0]).getUpperBound().getValue() == 0) {
                        // With an upper bound of 0, |a| = -a.
                        ruleName = "if_a_int_ls";
                        // The inner expression is negated and the absolute value removed, with the
                        // bounds kept.
                        result = new Integral(variable, integrand.getChild(0).copy().withNegation(true), ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound()).withNegation(integrand.isNegative() ^ operands[0].isNegative());
                        break integrate;
                    }
                    if (((Integral)operands[0]).getLowerBound().getType() == ExpressionType.INTEGER && ((Integral)operands[0]).getLowerBound().getValue() == 0) {
                        // With a lower bound of 0, the absolute value is dropped.
                        ruleName = "if_a_int_gr";
                        // If none of these three bound patterns holds, result stays null and
                        // control reaches the splitFactors fallback.
                        result = new Integral(variable, integrand.getChild(0), ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound()).withNegation(integrand.isNegative() ^ operands[0].isNegative());
                    }
                    break integrate;
                case TANGENT:
                    checkEquation = new Equation(new Integral(new Variable("\u0398"), new Tangent(new Variable("\u0398"))), new Logarithm(new EulerConstant(), new AbsoluteValue(new Cosine(new Variable("\u0398")))).withNegation(true), Relation.EQ);
                    // ∫ tan = −ln|cos|. The leading ! supplies the formula's minus before the
                    // integral's sign is XORed in. The argument is copied as it is, and
                    // integrateTerm lets through only a bare variable.
                    result = new Logarithm(new EulerConstant(), new AbsoluteValue(new Cosine(integrand.getChild(0)))).withNegation((!integrand.isNegative()) ^ operands[0].isNegative());
                    break integrate;
                case SINUS:
                    checkEquation = new Equation(new Integral(new Variable("\u0398"), new Sine(new Variable("\u0398"))), new Cosine(new Variable("\u0398")).withNegation(true), Relation.EQ);
                    // ∫ sin = −cos, with the built-in minus supplied by the same leading ! as for
                    // tan.
                    result = new Cosine(integrand.getChild(0)).withNegation((!integrand.isNegative())  ^ operands[0].isNegative());
                    break integrate;
                case COSINUS:
                    checkEquation = new Equation(new Integral(new Variable("\u0398"), new Cosine(new Variable("\u0398"))), new Sine(new Variable("\u0398")), Relation.EQ);
                    // ∫ cos = sin, with no built-in sign.
                    result = new Sine(integrand.getChild(0)).withNegation((integrand.isNegative() ^ operands[0].isNegative()));
                    break integrate;
                case COTANGENT:
                    checkEquation = new Equation(new Integral(new Variable("\u0398"), new Cotangent(new Variable("\u0398"))), new Logarithm(new EulerConstant(), new AbsoluteValue(new Sine(new Variable("\u0398")))), Relation.EQ);
                    // ∫ cot = ln|sin|.
                    result = new Logarithm(new EulerConstant(), new AbsoluteValue(new Sine(integrand.getChild(0)))).withNegation((integrand.isNegative() ^ operands[0].isNegative()));
                    break integrate;
                case SECANT:
                    checkEquation = new Equation(new Integral(new Variable("\u0398"), new Secant(new Variable("\u0398"))), new Logarithm(new EulerConstant(), new AbsoluteValue(new Sum(new Secant(new Variable("\u0398")), new Tangent(new Variable("\u0398"))))), Relation.EQ);
                    // ∫ sec = ln|sec + tan|.
                    result = new Logarithm(new EulerConstant(), new AbsoluteValue(new Sum(new Secant(integrand.getChild(0)), new Tangent(integrand.getChild(0))))).withNegation((integrand.isNegative() ^ operands[0].isNegative()));
                    break integrate;
                case COSECANT:
                    checkEquation = new Equation(new Integral(new Variable("\u0398"), new Cosecant(new Variable("\u0398"))), new Logarithm(new EulerConstant(), new AbsoluteValue(new Sum(new Cosecant(new Variable("\u0398")), new Cotangent(new Variable("\u0398")).withNegation(true)))), Relation.EQ);
                    // ∫ csc = ln|csc − cot|, with the cotangent term negated inside the sum.
                    result = new Logarithm(new EulerConstant(), new AbsoluteValue(new Sum(new Cosecant(integrand.getChild(0)), new Cotangent(integrand.getChild(0)).withNegation(true)))).withNegation((integrand.isNegative() ^ operands[0].isNegative()));
                    break integrate;
                default:
                    // Other types produce no result and reach the splitFactors fallback.
                    break integrate;
                }
                // constant integrand, or a power that no rule above matched
                if (integrand.getValue() == 1) {
                    // A constant whose value is 1 integrates to the variable itself. Otherwise,
                    // for example 5 gives 5·x.
                    result = variable.copy().withNegation((operands[0].isNegative() ^ integrand.isNegative()));
                } else {
                    checkEquation = new Equation(new Integral(new Variable("t"), new Symbol("c")), new Symbol("c*t  (c constant)"), Relation.EQ);
                    result = new Product(integrand, variable).copy().withNegation(operands[0].isNegative());
                }
            }
        }
        Expression ret;
        // No branch produced a result. This step depends on splitFactors returning two factors:
        // the first moves outside and the second stays in an integral with the original bounds.
        if (result == null) {
            ruleName = "int_pull_const";
            Expression[] factors = ExpressionUtil.splitFactors(integrand.copy());
            ret = (new Product(factors[0], new Integral(variable, factors[1], ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound()))).copy().withNegation(operands[0].isNegative());
        } else {
            // A definite result with no integral left is wrapped in an Integral built with the
            // extra true argument over the original bounds. Results that still hold an integral
            // carry the bounds inside it.
            ret = ((Integral)operands[0]).isDefinite() && !result.containsType(ExpressionType.INTEGRAL)
                    ? new Integral(variable, (result), ((Integral)operands[0]).getLowerBound(), ((Integral)operands[0]).getUpperBound(), true) : result;
        }
        return ret;
    }

    /**
     * Accepts only integral expressions and delegates to integrateTerm with the context's
     * evaluator, so a null return means no integration rule applies here.
     */
    @Override
    public Step apply(StepContext context) {
        Expression operand = context.getExpression();
        if (operand.getType() != ExpressionType.INTEGRAL) {
            return null;
        }
        return integrateTerm((Integral)operand, context.getEvaluator());
    }

    /**
     * Reflects whichever branch computeResult took: the translated rule text first, then the check
     * equation. It stays empty when neither field was set.
     */
    @Override
    public StatementText describe() {
        StatementText ret = new StatementText();
        if (ruleName != null && !ruleName.isEmpty()) {
            ret.appendText(Messages.translate(ruleName, false, true));
        }
        if (checkEquation != null) {
            ret.appendExpression(checkEquation);
        }
        return ret;
    }
}
