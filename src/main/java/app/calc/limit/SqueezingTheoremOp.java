/*
 * Builds a squeezing-theorem step for a limit whose expression contains a sine or cosine. tryApply
 * finds the first trig argument and rejects the step when there is none or it is flagged negative.
 * It then advances one BoundedProductLimitRule step and checks that the limit it yields simplifies
 * to a non-null value. If so, that single step is wrapped in a composite. removeTrigFactors and
 * its helpers rewrite a product in which some factor tends to zero and none tends to infinity,
 * replacing each sine or cosine whose argument is non-finite at the limit point by 1. apply is the
 * factory entry and accepts only LimitExpression inputs.
 */
package app.calc.limit;

import java.util.ArrayList;

import algebra.steps.Substitute;
import app.model.CompositeStep2;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.CompositeExpression;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.IntegerConstant;
import math.expr.LimitExpression;
import math.expr.Variable;

/**
 * 夹逼定理: Squeezing Theorem
 */
public class SqueezingTheoremOp extends CompositeStep2 implements StepFactory, LimitOperation {


    /**
     * Passes the original limit to CompositeStep2 together with the steps, copied into an array in
     * list order.
     */
    public SqueezingTheoremOp(LimitExpression originalStep, ArrayList<Step> steps) {
        super(originalStep, steps.toArray(new Step[0]));
    }

    /**
     * Applies the squeezing theorem to a limit whose expression contains a sine or cosine.
     */
    public static Step tryApply(LimitExpression originalStep, Evaluator context) {

        // The rule step below is built from this unwrapped copy rather than from originalStep's
        // own expression.
        Expression inner = originalStep.getExpression().unwrap().copy();

        // Only the first sine or cosine found depth-first is checked; the step is not offered if
        // no trig call exists or its argument is flagged negative.
        Expression argument = findTrigArgument(inner, context, originalStep.getVariable());
        if (argument == null || argument.isNegative()) {
            return null;
        }
        argument.unwrap();
        ArrayList<Step> steps = new ArrayList<>();

        try {
            // The bounded-product rule is advanced once; a null result means it produced no new
            // limit, and the step is declined.
            Step step21 = new BoundedProductLimitRule(inner, context, originalStep.getLimitPoint(), originalStep.getVariable());
            LimitExpression limit = (LimitExpression) step21.advance();
            if (limit == null) {
                return null;
            }
            // Its limit is simplified on a copy; only a null result rejects the step, and the
            // returned value is not otherwise inspected.
            Expression zero = LimitStep.simplifyUntilMatch(null, (LimitExpression) limit.copy(), context, SqueezingTheoremOp.class.toString(), false);
            if (zero == null) {
                return null;
            }
            steps.add(step21);
        } catch (StepException exception) {
            // A failing rule step is printed and treated as not applicable rather than propagated.
            exception.printStackTrace();
            return null;
        }
        return new SqueezingTheoremOp(originalStep, steps);
    }

    /**
     * In a product with a factor tending to zero and none tending to infinity,
     * sine and cosine factors with a non-finite argument are replaced by 1.
     */
    static Expression removeTrigFactors(Expression inner, Evaluator context, Expression limitPoint, Expression variable) {

        // Each factor's limit is computed on its own and classified: a variable-free limit
        // evaluating to exactly 0.0f marks a factor tending to zero, and an infinite one a factor
        // tending to infinity. Otherwise a bare sine or cosine factor is noted. For x·sin(1/x) at
        // 0, x tends to zero; sin(1/x) is counted as the trig factor as long as its limit is null,
        // contains a variable, or is finite and nonzero.
        if (inner.getType() == ExpressionType.PRODUCT) {
            boolean factorToZeroExists = false;
            boolean factorToInfExists = false;
            boolean trigFunctionExists = false;
            Expression limit;

            for (int i = 0; i < inner.getChildCount(); i++) {
                limit = LimitStep.simplifyUntilMatch(null, new LimitExpression((Variable) variable, limitPoint, inner.getChild(i)), context, SqueezingTheoremOp.class.toString(), false);
                boolean limitContainsVariables = limit != null && limit.contains(ExpressionType.VARIABLE);
                if (limit != null && !limitContainsVariables && limit.evaluate() == 0.0f) {
                    factorToZeroExists = true;
                } else if (limit != null && !limitContainsVariables && Float.isInfinite(limit.evaluate())) {
                    factorToInfExists = true;
                } else if (inner.getChild(i).getType() == ExpressionType.SINUS || inner.getChild(i).getType() == ExpressionType.COSINUS) {
                    trigFunctionExists = true;
                }
            }
            // Replacement needs all three facts: a zero factor, no infinite factor, and a trig
            // factor. Trig calls with non-finite arguments anywhere below the product then become
            // 1.
            if (factorToZeroExists && !factorToInfExists && trigFunctionExists) {
                inner = replaceTrigWithOne(inner, limitPoint);
            }
        } else if (inner instanceof CompositeExpression) {
            for (int i = 0; i < inner.getChildCount(); i++) {
                if (inner.getChild(i).isMarked()) {
                    inner.setChild(i, removeTrigFactors(inner.getChild(i), context, limitPoint, variable));
                }
            }
        }
        return inner;
    }

    /**
     * Rewrites exp in place, depth-first. A sine or cosine child whose argument is non-finite at
     * the limit point becomes the constant 1, and any other child with children is searched
     * recursively; the same object is returned.
     */
    private static Expression replaceTrigWithOne(Expression exp, Expression limitPoint) {

        for (int i = 0; i < exp.getChildCount(); i++) {
            if ((exp.getChild(i).getType() == ExpressionType.SINUS || exp.getChild(i).getType() == ExpressionType.COSINUS) && isNonFinite(exp.getChild(i).getChild(0), limitPoint)) {
                exp.setChild(i, new IntegerConstant(1));
            } else if (exp.getChild(i).getChildCount() >= 1) {
                exp.setChild(i, replaceTrigWithOne(exp.getChild(i), limitPoint));
            }
        }
        return exp;
    }

    /**
     * A variable-free argument is evaluated directly; otherwise the limit point is substituted for
     * its first variable before evaluating. Infinity or NaN counts as non-finite, and a
     * StepException during substitution counts as finite.
     */
    private static boolean isNonFinite(Expression exp, Expression limitPoint) {
        float limit;
        try {
            if (!exp.contains(ExpressionType.VARIABLE)) {
                limit = exp.evaluate();
            } else {
                limit = new Substitute(exp, exp.findFirst(ExpressionType.VARIABLE), limitPoint).advance().evaluate();
            }
            return Float.isInfinite(limit) || Float.isNaN(limit);
        } catch (StepException e) {
            return false;
        }
    }

    /**
     * Searches depth-first, left to right, and returns child 0 of the first sine or cosine found
     * below exp. exp itself is not tested, and null means no trig call exists.
     */
    public static Expression findTrigArgument(Expression exp, Evaluator context, Expression variable) {

        for (int i = 0; i < exp.getChildCount(); i++) {
            if (exp.getChild(i).getType() == ExpressionType.SINUS || exp.getChild(i).getType() == ExpressionType.COSINUS) {
                return exp.getChild(i).getChild(0);
            }

            Expression arg = findTrigArgument(exp.getChild(i), context, variable);
            if (arg != null) {
                return arg;
            }
        }
        return null;
    }

    @Override
    public Step apply(StepContext context) {

        Expression exp = context.getExpression();
        // Only limit expressions are handled; anything else yields null.
        if (exp instanceof LimitExpression) {
            return tryApply((LimitExpression) exp, context.getEvaluator());
        }
        return null;
    }

    @Override
    public StatementText describe() {
        StatementText statementText = new StatementText();
        statementText.appendTranslated("Use squeezing theorem", false, false);
        return statementText;
    }
}
