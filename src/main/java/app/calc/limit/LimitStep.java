/*
 * Rewrites one limit into a simpler form as a single solver step. It can pull out a constant
 * factor, split a sum, product or quotient into limits of its parts, move the limit inside a
 * logarithm, or substitute the limit point. create picks the case, often by trial-evaluating part
 * of the limit through simplifyUntilMatch, and returns a step holding the limit point and the
 * term. computeResult then builds the rewritten expression and records the hint and example that
 * describe reports. simplifyUntilMatch keeps its nesting depth, rule tag, exponential marker and
 * recorded steps in public static fields shared by every caller.
 */
package app.calc.limit;

import java.util.ArrayList;

import math.base.Messages;
import math.base.StatementText;
import math.expr.Constant;
import math.expr.IntegerConstant;
import math.expr.Equation;
import math.expr.LimitExpression;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Infinity;
import math.expr.Logarithm;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Sum;
import math.expr.Symbol;
import math.expr.Variable;
import app.solve.Evaluator;
import app.solve.StepContext;
import app.model.BaseStep;
import app.model.CarryDownStep;
import app.model.Step;
import app.model.StepFactory;
import algebra.steps.Substitute;
import algebra.solver.ExpressionUtil;

/**
 * The public no-arg instance acts as the factory through apply; the instances that create builds
 * are the steps that get computed.
 */
public class LimitStep extends BaseStep implements StepFactory {

    // fields
    private String hint;

    /**
     * Formula shown after the hint by describe; computeResult sets it together with the hint,
     * except in the constant-factor branch, which sets only the hint.
     */
    private Expression example;

    /**
     * The limit being rewritten; computeResult and rewriteInfinityQuotient read its variable and
     * flags, and only instances built by create hold one.
     */
    private LimitExpression limit;


    // constructors

    public LimitStep() {
    }

    /**
     * Stores the limit point as operands[0] and the limit's term as operands[1]; computeResult
     * reads them in that order.
     */
    private LimitStep(LimitExpression limit, Expression variable, Expression term) {
        super(new Expression[2]);
        operands[0] = limit.getLeft();
        operands[1] = limit.getRight();
        this.limit = limit;
    }


    // private methods

    private static Sum makeLimits(Expression term, Expression value, Variable variable) {
        // Builds one limit per child of the term, all with the same variable and point: for a+b+c
        // as x->2 this gives lim a + lim b + lim c.
        Expression[] operands = new Expression[term.childCount()];

        for (int i = 0; i < operands.length; i++) {
            operands[i] = new LimitExpression(variable, value, term.getChild(i));
        }

        return new Sum(operands);
    }

    /**
     * Handles the c^∞ rule for a power whose base is a quotient, taken only when the limit point
     * is infinity; any other shape returns null.
     */
    private Expression rewriteInfinityQuotient(Expression term, Expression value) {

        if (term.getType() == ExpressionType.RAISEDEXPRESSION &&
                ((Power) term).getBase().unwrap().getType() == ExpressionType.QUOTIENT) {

            Quotient operand = (Quotient) ((Power) term).getBase().unwrap();
            Expression numerator = operand.getNumerator();
            Expression denominator = operand.getDenominator();

            if (value.getType() == ExpressionType.INFINITY) {

                // Both parts must be at least 1 in magnitude, or both below 1: numerator 3 over
                // denominator 2 passes, while 1 over 0.5 is mixed and fails.
                if (Math.abs(denominator.getValue()) >= 1.0f && Math.abs(numerator.getValue()) >= 1.0f ||
                        Math.abs(denominator.getValue()) < 1.0f && Math.abs(numerator.getValue()) < 1.0f) {

                    this.hint = Messages.translate("Calculate", false, true);

                    // The choice between ∞ and 0 is made by whether the power's own value exceeds
                    // 1 in magnitude; the ∞ result carries the quotient's flags XOR the limit's
                    // flags.
                    float magnitude = Math.abs(term.getValue());
                    if (magnitude > 1.0f) {
                        this.example = new Equation(new Power(new Variable("c"), new Infinity()),
                                new Symbol("\u221e" + Messages.translate("if", true, true) + "c > 1"), Relation.EQ);
                        return new Infinity().withFlag(operand.getFlags() ^ limit.getFlags());
                    } else {
                        this.example = new Equation(new Power(new Variable("c"), new Infinity()),
                                new Symbol("0 " + Messages.translate("if", true, true) + " 0 < c < 1"), Relation.EQ);
                        return new IntegerConstant(0);
                    }
                }
            }
        }

        // Null tells the caller to fall back to its own result.
        return null;
    }

    /**
     * Set by simplifyUntilMatch when a term it reaches is a power with base e, and cleared when
     * that call finishes its loop.
     */
    public static boolean hasExponential = false;

    /**
     * Nesting count of simplifyUntilMatch calls; every call that gets past the guard resets it to
     * 0 as it returns.
     */
    public static byte depth = 0;

    /**
     * Steps recorded by the latest simplifyUntilMatch call when save is true; each call that gets
     * past its guards replaces the list, even when save is false.
     */
    public static ArrayList steps;

    /**
     * Tag of the rule that last entered simplifyUntilMatch; when it holds LimitRule's class name,
     * the next call clears it and returns null without evaluating.
     */
    public static String activeRule = "";

    /**
     * When true, create refuses, in its fallback branch, a logarithm that contains a variable.
     */
    public static boolean skipLogarithm = false;

    /**
     * Set by ExponentialLimitOp while a limit of the form f^g is being tried in its flipped form
     * e^(g·ln f).
     */
    public static boolean flipped = false;

    // Repeatedly applies evaluation steps to the limit and returns the result
    // if the limit is worked out (no limit is left in it), otherwise null.
    public static Expression simplifyUntilMatch(LimitExpression cutoff, LimitExpression limit, Evaluator root, String tag, boolean save) {

        if (activeRule.equals(LimitRule.class.getName())) {
            activeRule = "";
            return null;
        }

        else activeRule = tag;

        // Because the increment comes after the test, depths 0 to 4 proceed; the call that finds 5
        // resets the count and fails.
        if (depth++ >= 5) {
            // too deeply nested
            depth = 0;
            return null;
        }

        steps = new ArrayList();

        Expression term = limit;

        try {

            // At most 30 steps are tried, which bounds a cycle of rewrites that never reaches a
            // limit-free term.
            for (int i = 0; i < 30; i++) {

                if (term.getType() == ExpressionType.RAISEDEXPRESSION && ((Power) term).getBase().getType() == ExpressionType.E)
                {
                    hasExponential = true;
                }

                // Stops once the term's text matches the cutoff limit's text, so a caller can halt
                // at a known form; a null cutoff never stops the loop.
                if (cutoff == null || !cutoff.toString().equals(term.toString())) {

                    Step step = root.evaluate(term);

                    // A null step means no rule applies, and a CarryDownStep is read as no
                    // progress; either one ends the loop.
                    if (step == null || step instanceof CarryDownStep) {
                        break;
                    }

                    // advance yields the rewritten term that the next round evaluates.
                    term = step.advance();

                    if (save) steps.add(step);
                }

                else break;

            }

            // The result is kept only if no limit is left in the simplified term: a value, as the
            // callers read it. Otherwise null is returned even if some steps succeeded.
            if (!term.containsType(ExpressionType.LIMITEXPRESSION)) {
                depth = 0; hasExponential = false; activeRule = "";
                return term;
            }

        }

        catch(Exception error)
        {
        }

        // Reached when a limit remains after the loop or when evaluation threw; the exception is
        // swallowed and treated as failure.
        hasExponential = false; depth = 0; activeRule = "";
        return null;
    }

    // static methods

    public static LimitStep create(LimitExpression limit, Evaluator evaluator) {

        // The cases are tried in order and the first match decides; a null result means the rule
        // does not apply to this limit.
        LimitStep step = null;

        // Child 0 is the limit point and child 1 is the term.
        Expression left = limit.getChild(0).copy();
        Expression operand = limit.getChild(1).copy();

        if (operand.hasType(ExpressionType.DIFFERENTATION) || operand.hasType(ExpressionType.LIMITEXPRESSION))
        {
            step = null; // this rule does not apply to nested limits
        }

        else if (operand.hasType(ExpressionType.VARIABLE) && (ExpressionUtil.splitFactors(operand.copy()) != null)) {
            // A term with a variable from which splitFactors can separate a constant factor;
            // computeResult pulls that factor out.
            step = new LimitStep(limit, left, operand);
        }


        else if (operand.getType() == ExpressionType.LOGARITHM &&
                ((Logarithm) limit.getRight()).getArgument().unwrap().getType() != ExpressionType.RAISEDEXPRESSION &&
                LimitStep.simplifyUntilMatch(null,
                new LimitExpression((Variable)limit.getVariable().copy(), limit.getLeft().copy(), ((Logarithm) limit.getRight().copy()).getArgument()),
                evaluator, LimitStep.class.getName(), false) != null
                )
        {
            // A logarithm whose argument is not a power, accepted only when the limit of the
            // argument alone simplifies to a limit-free result.
            step = new LimitStep(limit, left, operand);
        }

        else if (operand.getType() == ExpressionType.QUOTIENT &&
                !((Quotient) operand).getDenominator().hasType(ExpressionType.VARIABLE) && ((Quotient) operand).getNumerator().hasType(ExpressionType.VARIABLE) &&
                evaluator.isUnsolved(operand.copy()))
        {
            // A quotient with the variable only in its numerator, such as (x+1)/3, that the
            // evaluator still reports as unsolved.
            step = new LimitStep(limit, left, operand);
        }

        else
        {
            if (operand.getType() == ExpressionType.SUM)
            {
                // Tries the limit of each part of a sum at once. The step is returned only if the
                // simplified sum has no limit left and equals the limit point; otherwise the later
                // tests still run.
                Expression sum = makeLimits(operand.copy(), limit.getLeft(), limit.getVariable());
                Expression eval = evaluator.simplify(sum, 0);

                if (!eval.hasType(ExpressionType.LIMITEXPRESSION))
                {
                    if (LimitExpression.equivalent(eval, limit.getLeft()))
                        return new LimitStep(limit, left, operand);
                }
            }

            // With skipLogarithm set, a logarithm containing a variable is refused here, before
            // the trial evaluation below can run.
            if (skipLogarithm && operand.getType() == ExpressionType.LOGARITHM &&
                    operand.hasType(ExpressionType.VARIABLE))
            {
                step = null;
            }

            else if (operand.getType() == ExpressionType.LOGARITHM &&
                    operand.hasType(ExpressionType.VARIABLE) &&
                    ((Logarithm) limit.getRight()).getArgument().unwrap().getType() != ExpressionType.RAISEDEXPRESSION &&
                    LimitStep.simplifyUntilMatch(null,
                    new LimitExpression(limit.getVariable(), left, ((Logarithm) operand).getArgument()),
                    evaluator, LimitStep.class.getSimpleName(), false) != null
                    )
            {
                // Same logarithm test as the earlier branch, but the trial run is tagged with the
                // class's simple name.
                step = new LimitStep(limit, left, operand);
            }

            else if (LimitExpression.equivalent(operand, left) || isEvaluable(limit.getRight().copy(), limit.getLeft(), evaluator))
            {
                // Last resort: the term equals the limit point, or substituting the point gives a
                // number that is not NaN, so computeResult can simply substitute.
                step = new LimitStep(limit, left, operand);
            }
        }

        return step;
    }

    /**
     * Substitutes value for the expression's variable, runs the evaluator and reports whether the
     * result has a numeric value; an integral is refused at once.
     */
    public static boolean isEvaluable(Expression expression, Expression value, Evaluator evaluator)
    {
        if (expression.getType() == ExpressionType.INTEGRAL)
        {
            return false;
        }

        Variable variable = findVariable(expression);

        if (variable != null)
        {
            // An expression without a variable is evaluated as it is.
            expression = new Substitute(expression, variable, value).computeResult();
        }

        // collectSteps is capped at Evaluator.maxSteps, and element 0 of its result is read as the
        // final expression.
        Object[] eval = evaluator.collectSteps(expression, Evaluator.maxSteps);
        // An expression no step applies to (a plain number such as the substituted x or a
        // constant) is taken as it is.
        if (eval == null)
            eval = new Object[] { expression };

        if (eval != null)
        {
           Expression result = (Expression)eval[0];
           try {
               // The expression counts as evaluable only if the result has a numeric value that
               // is not NaN. An exception while reading that value counts as not evaluable.
               return !Float.isNaN(result.getValue());
           }
           catch(Exception error)
           {
           }
        }

        // Reached when reading the numeric value threw.
        return false;
    }

    // implemented methods

    @Override
    public Expression computeResult() {

        // operands[0] holds the limit point (the left side) and operands[1] holds the term, as set
        // in the constructor. Brackets around the whole term, as the parser writes lim(x->a,(f)),
        // are dropped so the term is matched by its own kind.
        Expression value = operands[0].copy();
        Expression term = operands[1].copy().unwrap();
        // The limit's own variable is substituted, whatever other symbols the term holds.
        Variable variable = (Variable) limit.getVariable().copy();

        if (variable != null) {

            // The substitution is done up front, but only the default branch uses it.
            Expression evaluated = new Substitute(term, variable, value).computeResult();

            // splitFactors gives the constant factor as element 0 and the rest as element 1, or
            // null when no constant can be split off.
            Expression[] constantTerm = ExpressionUtil.splitFactors(term.copy());
            if (constantTerm != null) {
                // lim   a * f(x)    =   a * lim   f(x)
                //  x->c                    x->c

                this.hint = Messages.translate("pull_const_lim", false, false);

                return new Product(constantTerm[0], new LimitExpression(variable, value, constantTerm[1])).
                        applyFlags(limit.getFlags());
            }

            switch (term.getType()) {
                case SUM: {
                    // lim   (f(x) + g(x)) = lim    f(x)   +   lim   g(x)
                    //  x->a                    x->a                x->a
                    this.hint = Messages.translate("lim_prop_sum", false, true);
                    this.example = new Equation(new LimitExpression(new Variable("x"), new Variable("a"), new Sum(new Symbol("f(x)"), new Symbol("g(x)"))),
                            new Sum(new LimitExpression(new Variable("x"), new Variable("a"), new Symbol("f(x)")), new LimitExpression(new Variable("x"), new Variable("a"), new Symbol("g(x)"))), Relation.EQ);

                    Sum sum = (Sum) term;
                    Expression[] ops = sum.getOperands();
                    LimitExpression[] steps = new LimitExpression[ops.length];
                    for (int i = 0; i != ops.length; i++) {
                        // Each part keeps its own flags, and the new sum gets the sum's flags XOR
                        // the limit's flags, so a flag set on both cancels (1 ^ 1 = 0).
                        steps[i] = new LimitExpression(variable, value.copy(), ops[i].copy().withFlags(ops[i].getFlags()));
                    }
                    return new Sum(steps).withFlags(sum.getFlags() ^ limit.getFlags());
                }

                case PRODUCT: {
                    // lim  (f(x) *g(x)) = lim     f(x)    *   lim    g(x)
                    //  x->a                    x->a                x->a
                    this.hint = Messages.translate("lim_prop_prod", false, true);
                    this.example = new Equation(new LimitExpression(new Variable("x"), new Variable("a"), new Product(new Symbol("f(x)"), new Symbol("g(x)"))),
                            new Product(new LimitExpression(new Variable("x"), new Variable("a"), new Symbol("f(x)")), new LimitExpression(new Variable("x"), new Variable("a"), new Symbol("g(x)"))), Relation.EQ);

                    Product product = (Product) term;
                    Expression[] ops = product.getOperands();
                    LimitExpression[] steps = new LimitExpression[ops.length];
                    for (int i = 0; i != ops.length; i++) {
                        // Unlike the sum case, the parts are copied without setting their flags
                        // again.
                        steps[i] = new LimitExpression(variable, value.copy(), ops[i].copy());
                    }
                    return new Product(steps).withFlags(product.getFlags() ^ limit.getFlags());
                }
                case QUOTIENT: {
                    // lim  (f(x) / g(x)) =   lim      f(x)       / lim     g(x)
                    //  x->a                          x->a                x->a
                    this.hint = Messages.translate("lim_prop_quo", false, true);
                    this.example = new Equation(new LimitExpression(new Variable("x"), new Variable("a"), new Quotient(new Symbol("f(x)"), new Symbol("g(x)"))),
                            new Quotient(new LimitExpression(new Variable("x"), new Variable("a"), new Symbol("f(x)")), new LimitExpression(new Variable("x"), new Variable("a"), new Symbol("g(x)"))), Relation.EQ);

                    Quotient quotient = (Quotient) term;

                    Expression numerator = quotient.getNumerator();
                    Expression denominator = quotient.getDenominator();

                    // A denominator that goes to 0 from one side (x-7 as x->7+) is written as 0+ or
                    // 0-, by its sign just beside the point: simplifying 7-7 would lose the side,
                    // and a/0± is ±∞.
                    int side = value.getDirection();
                    // The side is checked only for a one-sided limit whose denominator is exactly
                    // 0 at the point.
                    if ((side == 1 || side == -1) && new Substitute(denominator.copy(), variable, value).computeResult().floatValue() == 0) {
                        // The probe lies 0.001·max(1,|a|) to the chosen side. For x-7 as x->7+,
                        // the probe is 7.007 and x-7 gives 0.007 > 0, so the denominator becomes
                        // 0+.
                        float point = value.floatValue() + side * 1e-3f * Math.max(1, Math.abs(value.floatValue()));
                        float beside = new Substitute(denominator.copy(), variable, Constant.valueOf(point)).computeResult().floatValue();
                        // A probe that gives 0 or NaN cannot show the side, so the plain quotient
                        // of limits below is used.
                        if (beside != 0 && !Float.isNaN(beside)) {
                            return new Quotient(new LimitExpression(variable, value.copy(), numerator.copy()),
                                    new IntegerConstant(0).setDirection(beside > 0 ? 1 : -1)).withFlags(quotient.getFlags() ^ limit.getFlags());
                        }
                    }

                    return new Quotient(new LimitExpression(variable, value.copy(), numerator.copy()),
                            new LimitExpression(variable, value.copy(), denominator.copy())).withFlags(quotient.getFlags() ^ limit.getFlags());
                }
                case INTEGER: {
                    this.hint = Messages.translate("lim_const_itselft", false, true);
                    this.example = new Equation(new LimitExpression(new Variable("x"), new Variable("a"), new Symbol("a")),
                            new Symbol("a"), Relation.EQ);
                    // An integer term is its own limit; only the flags are combined with the
                    // limit's.
                    return term.copy().withFlags(term.getFlags() ^ limit.getFlags());
                }
                case VARIABLE: {
                    // Set x to the value a to calculate the limit!
                    this.hint = Messages.translate("lim_var", false, true);
                    this.example = new Equation(new LimitExpression(new Variable("x"), new Variable("a"), new Variable("x")),
                            new Variable("a"), Relation.EQ);

                    // The limit point replaces the variable and carries the XOR of the variable's,
                    // point's, limit's and term's flags.
                    Expression copy = value.copy();
                    copy.withFlags(variable.getFlags() ^ value.getFlags() ^ limit.getFlags() ^ term.getFlags());

                    return copy;
                }

                case LOGARITHM: {
                    this.hint = Messages.translate("lim_prop_log", false, true);
                    this.example = new Equation(new LimitExpression(new Variable("x"), new Variable("a"), new Logarithm(new Symbol("b"), new Symbol("x"))),
                            new Logarithm(new Symbol("b"), new LimitExpression(new Variable("x"), new Variable("a"), new Variable("x"))), Relation.EQ);

                    Logarithm log = (Logarithm) term.copy();
                    // The base is kept and the limit moves onto the argument alone.
                    return new Logarithm(log.getBase(), new LimitExpression(variable, value.copy(), log.getArgument()))
                            .withFlags(term.getFlags() ^ limit.getFlags());
                }
                default: {
                    // Other kinds of term first try the c^∞ rule on the substituted term; when
                    // that does not apply, the substituted term itself is the result.
                    Expression result = this.rewriteInfinityQuotient(evaluated, value);
                    if (result != null) {
                        return result.withFlags(evaluated.getFlags() ^ limit.getFlags());
                    }

                    this.hint = Messages.translate("Substitute", false, true);

                    // The example reads as the point, the word for, then the variable, e.g. a for
                    // x.
                    this.example = new Product(value, new Variable("  for  "), variable);

                    return evaluated.withFlags(evaluated.getFlags() ^ limit.getFlags());
                }
            }
        }
        else {
            // Taken when the limit has no variable: the term counts as a constant c, after the
            // same c^∞ check.
            Expression r = this.rewriteInfinityQuotient(term, value);
            if (r != null) {
                return r.withFlags(term.getFlags() ^ limit.getFlags());
            }

            this.hint = Messages.translate("lim_const", false, true);
            this.example = new Equation(new LimitExpression(new Variable("x"), new Variable("a"), new Symbol("c")),
                    new Symbol("c"), Relation.EQ);
            return term.copy().withFlags(term.getFlags() ^ limit.getFlags());
        }
    }

    public LimitStep tryLimitRule(StepContext step) {

        Expression expression = step.getExpression();

        // Only a limit expression can match, and create returns null when none of its cases apply.
        if (expression.getType() != ExpressionType.LIMITEXPRESSION)
            return null;

        LimitExpression equation = (LimitExpression)expression;

        LimitStep limit = create(equation, step.getEvaluator());

        if (limit == null)
            return null;

        return limit;
    }

    @Override
    public Step apply(StepContext step) {
        // The factory entry point hands the whole decision to tryLimitRule.
        return tryLimitRule(step);
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();

        // Before computeResult has run, no hint is set, so the DistributeLimit text is used.
        if (hint == null || hint.isEmpty()) {
            text.appendTranslated("DistributeLimit", false, true);
        }
        else {
            text.appendText(hint);
        }

        // The example is appended only when a branch of computeResult has set one.
        if (example != null) {
            text.appendExpression(example);
        }

        return text;
    }

}
