/*
 * Rewrites an equation so both sides share a base, or else takes a logarithm of both sides.
 * extractLogForm rewrites one side as base^exponent by folding in an outer power, an inner power
 * found by LogPowerBaseRule.findBasePower, a 1/x reciprocal and a root. tryCreate uses those forms
 * to decide whether to offer the step. When both sides share a base, it advances once and tries
 * again on the result, chaining both steps into one function step. computeResult picks one of four
 * cases and records it in caseCode, and describe reads that value, so describe reflects the case
 * only after the result has been computed.
 */
package logarithm.rules;

import algebra.solver.ExpressionCompare;
import algebra.solver.ExpressionUtil;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Equation;
import math.expr.EulerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.IntegerConstant;
import math.expr.Logarithm;
import math.expr.NumericConstant;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Root;
import math.expr.Variable;

public class LogCommonBaseOp extends BaseStep implements StepFactory {

    /**
     * Holds the rewrite computeResult chose: 0 equates exponents of equal bases, 1 rewrites to a
     * common base, 2 takes log base 10 of both sides, and 3 takes the natural log of both sides.
     * It is -1 until a result is computed.
     */
    private int caseCode = -1;


    public LogCommonBaseOp() {
    }

    /**
     * The equation becomes the single operand.
     */
    private LogCommonBaseOp(Expression operand) {
        super(new Expression[1]);
        operands[0] = operand;
    }

    /**
     * 返回底数，指数 {base,exp}
     */
    private static Power extractLogForm(Expression exp) {

        // The running exponent starts as the outer exponent or null, and each rule below
        // multiplies a factor into it, or divides by the index for a root. For (1/ⁿ√x)^2, with no
        // inner power found, the reciprocal gives exponent 2·(-1) and the root then gives base x
        // with exponent (2·(-1))/n.
        Expression base = exp;
        Expression exponent = null;

        if (exp.getType() == ExpressionType.RAISEDEXPRESSION) {

            base = ((Power) exp).getBase();
            exponent = ((Power) exp).getExponent();

            // A power whose base is itself a power is rejected with null.
            if (base.unwrap().getType() == ExpressionType.RAISEDEXPRESSION) {
                return null;
            }
        }

        Power powerBaseLog = LogPowerBaseRule.findBasePower(base);
        if (powerBaseLog != null) {

            exponent = exponent == null ? powerBaseLog.getExponent() : new Product(exponent, powerBaseLog.getExponent());
            base = powerBaseLog.getBase();
        }

        // A quotient whose numerator prints as 1 counts as a reciprocal, so the exponent is
        // multiplied by -1.
        if (base.getType() == ExpressionType.QUOTIENT && base.getChild(0).toString().equals("1")) {

            exponent = exponent == null ? new IntegerConstant(-1) : new Product(exponent, new IntegerConstant(-1));
            base = base.getChild(1);
        }

        if (base.getType() == ExpressionType.ROOT) {

            exponent = exponent == null ? new Quotient(new IntegerConstant(1), ((Root) base).getIndex()) : new Quotient(exponent, ((Root) base).getIndex());
            base = ((Root) base).getRadicand();
        }

        // If the base never changed, exp was its own base, for example a plain x, so null is
        // returned; a bare number or variable has no log form.
        if (!ExpressionCompare.isEquivalent(base, exp)) {
            return new Power(base, exponent);
        }

        return null;
    }

    public static Step tryCreate(Equation exp, Evaluator context) {

        if (exp.isMarked()) {
            return null;
        }

        Expression lhs = exp.getLeft().copy();
        Expression rhs = exp.getRight().copy();

        Power left = extractLogForm(lhs);
        Power right = extractLogForm(rhs);

        // Without a common base, the step is offered only for b^f = c where b is variable-free, f
        // contains the variable, c is not a non-positive integer, and both sides are unsolved. For
        // example, 2^x = 5 qualifies but 2^x = -3 and 2^x = 0 do not.
        if (left == null || right == null || !ExpressionCompare.isEquivalent(left.getBase(), right.getBase())) {
            return lhs.getType() == ExpressionType.RAISEDEXPRESSION && !((Power) lhs).getBase().contains(ExpressionType.VARIABLE)
                    && ((Power) lhs).getExponent().contains(ExpressionType.VARIABLE)
                    && (rhs.getType() != ExpressionType.INTEGER || rhs.intValue() > 0)
                    && context.isUnsolved(lhs) && context.isUnsolved(rhs) ? new LogCommonBaseOp(exp) : null;
        }

        // With a common base, the step is advanced and the rewritten equation is tried again
        // recursively. If that succeeds both steps are combined; otherwise, or on a StepException,
        // the single step is returned.
        try {
            final Step applyLog = new LogCommonBaseOp(exp);
            final Step result = LogCommonBaseOp.tryCreate((Equation) applyLog.advance(), context);

            if (result != null) {
                return ExpressionUtil.createFunction(exp, new Step[]{applyLog, result}, "");
            }
        } catch (StepException e) {
            // can be ignored
        }

        return new LogCommonBaseOp(exp);
    }

    @Override
    public Expression computeResult() {

        Expression lhs = ((Equation) operands[0]).getLeft().copy();//lhs
        Expression rhs = ((Equation) operands[0]).getRight().copy();//rhs
        // 若 lhs 与 rhs 皆为 exponential 形式
        if (lhs.getType() == ExpressionType.RAISEDEXPRESSION
                && rhs.getType() == ExpressionType.RAISEDEXPRESSION) {

            // When both sides are powers with equivalent bases, the exponents are equated; for
            // example, 3^(x+1) = 3^5 becomes x+1 = 5 (case 0).
            Expression left = ((Power) lhs).getBase();
            Expression right = ((Power) rhs).getBase();
            //若兩邊指數的底數相同
            if (ExpressionCompare.isEquivalent(left, right)) {
                //取出指數
                lhs = ((Power) lhs).getExponent();
                rhs = ((Power) rhs).getExponent();
                this.caseCode = 0;
            } else {//若兩邊指數的底數不相同
                // With different bases, each base is searched for an inner power. A side whose
                // base has one is wrapped as that power raised to its old exponent; if neither
                // side has one, rhs is nulled to force the logarithm fallback.
                this.caseCode = 1;
                Power leftPower = LogPowerBaseRule.findBasePower(left);
                Power rightPower = LogPowerBaseRule.findBasePower(right);

                if (leftPower == null && rightPower == null) {
                    rhs = null;
                } else if (leftPower != null && rightPower == null) {
                    leftPower.getBase();
                    lhs = new Power(leftPower, ((Power) lhs).getExponent());
                } else if (leftPower == null && rightPower != null) {
                    rightPower.getBase();
                    rhs = new Power(rightPower, ((Power) rhs).getExponent());
                } else {
                    lhs = new Power(leftPower, ((Power) lhs).getExponent());
                    rhs = new Power(rightPower, ((Power) rhs).getExponent());
                }
            }
        }//若 lhs 与 rhs 任一侧非 exponential 形式
        else {
            // If either side is not a power, both sides go through extractLogForm and are kept
            // only when both are powers of equivalent bases. For example, 1/x = ⁿ√x becomes x^(-1)
            // = x^(1/n).
            this.caseCode = 1;
            lhs = extractLogForm(lhs);
            rhs = extractLogForm(rhs);

            if (lhs == null || rhs == null
                    || lhs.getType() != ExpressionType.RAISEDEXPRESSION
                    || rhs.getType() != ExpressionType.RAISEDEXPRESSION
                    || !ExpressionCompare.isEquivalent(((Power) lhs).getBase(), ((Power) rhs).getBase())) {
                rhs = null;
            }
        }
        // 若 lhs 与 rhs 任一侧非 exponential 形式
        if (lhs == null || rhs == null) {

            // In the logarithm fallback, the original left side must be a Power, and its base
            // chooses the logarithm: base 10 for a literal 10 (case 2), natural log otherwise
            // (case 3). For example, 10^x = 7 becomes log(10^x) = log(7). This also sets
            // LogEquationOp.applied, the shared static flag that makes LogEquationOp.tryCreate
            // decline afterwards.
            Expression toLog = operands[0].getChild(0).copy();
            Expression n = ((Power) toLog).getBase().unwrap();
            boolean commonLog = n.getType() == ExpressionType.INTEGER && n.intValue() == 10;//若log10

            NumericConstant base = commonLog ? new IntegerConstant(10) : new EulerConstant();
            this.caseCode = commonLog ? 2 : 3;

            lhs = new Logarithm(base, toLog);
            rhs = new Logarithm(base, operands[0].getChild(1).copy());
            LogEquationOp.applied = true;
        }

        // The result keeps the original equation's relation.
        return new Equation(lhs, rhs, ((Equation) operands[0]).getRelation());
    }

    @Override
    public Step apply(StepContext context) {

        Expression exp = context.getExpression();
        if (exp.getType() != ExpressionType.EQUATION) {
            return null;
        }
        return LogCommonBaseOp.tryCreate((Equation) exp, context.getEvaluator());
    }

    @Override
    public StatementText describe() {

        StatementText text = new StatementText();

        // The default branch covers caseCode -1, before any result has been computed.
        switch (caseCode) {
            case 0: {
                text.appendExpression(new Equation(new Power(new Variable("b"), new Variable("p")),
                        new Power(new Variable("b"), new Variable("q")), Relation.EQ));
                text.appendTranslated("then", true, true);
                text.appendExpression(new Equation(new Variable("p"), new Variable("q"), Relation.EQ));
                break;
            }
            case 1:
                text.appendTranslated("to_get_same_base", false, true);
                text.appendExpression(new Power(new Variable("a"), new Variable("n")));
                break;
            case 2:
                text.appendTranslated("apply_log_sides", false, true);
                break;
            case 3:
                text.appendTranslated("apply_ln_sides", false, true);
                break;
            default:
                text.appendTranslated("Simplify", false, false);
        }

        return text;
    }
}
