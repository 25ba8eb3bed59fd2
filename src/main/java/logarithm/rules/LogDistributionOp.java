/*
 * Splits a logarithm of a product or quotient into a sum or difference of logarithms. tryCreate
 * screens the argument, and on acceptance also sets two static flags belonging to other rules.
 * computeResult builds log_b of each factor for a product, or log_b(p) minus log_b(q) for a
 * quotient. It sets flipped, which describe reads to append a positivity assumption, so describe
 * should follow computeResult.
 */
package logarithm.rules;

import algebra.factor.LogarithmCombination;
import app.model.AbsoluteValueStep2;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;
import app.rules.algebra.PowerLogRule;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.AbsoluteValue;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Logarithm;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Sum;
import math.expr.Variable;

public class LogDistributionOp extends BaseStep implements StepFactory {

    /**
     * The flag is shared by all instances, and tryCreate declines whenever it is true.
     */
    public static boolean enabled = true;
    /**
     * 設定是否要對式中取絶對值
     */
    private boolean flipped = false;

    public LogDistributionOp() {
    }

    private LogDistributionOp(Logarithm op) {
        super(op);
    }

    public static LogDistributionOp tryCreate(Logarithm op, Evaluator context) {

        // The step is also declined when the evaluator does not report the argument as unsolved.
        if (enabled || !context.isUnsolved(op.getArgument())) {
            return null;
        }
        Expression arg = op.getArgument().unwrap();
        switch (arg.getType()) {
            // An absolute value qualifies only around a product or quotient, and it then falls
            // through to the product case's break, so |p/q| skips the fraction check below.
            case ABSOLUTEVALUE:
                if (arg.getChild(0).getType() != ExpressionType.PRODUCT && arg.getChild(0).getType() != ExpressionType.QUOTIENT) {//若log真數非為product/quotient return
                    return null;
                }
            case PRODUCT:
                break;
            case QUOTIENT:
                // A quotient that isFraction reports as a fraction is left alone.
                if (arg.isFraction()) {//若為分數形式則return null
                    return null;
                }
                break;
            default:
                return null;
        }

        // Accepting the step switches these static flags for other rules as a side effect, and
        // they stay set after this call.
        LogarithmCombination.disabled = true;
        PowerLogRule.enabled = true;

        return new LogDistributionOp(op);
    }

    @Override
    public Expression computeResult() {

        Expression base = ((Logarithm) operands[0]).getBase().copy();
        Expression arg = ((Logarithm) operands[0]).getArgument().unwrap().copy();//真數

        // For log_b|…| the bars are dropped from the whole argument and flipped is set, so each
        // product factor gets its own absolute value: log|x·y| becomes log|x| + log|y|.
        if (arg.getType() == ExpressionType.ABSOLUTEVALUE) {//若真數為絕對值格式
            flipped = true;
            arg = arg.getChild(0);

        }

        Expression res;
        switch (arg.getType()) {
            case PRODUCT: {

                Expression[] summands = new Expression[arg.getChildCount()];
                for (int i = 0; i < arg.getChildCount(); i++) {
                    if (flipped) {
                        summands[i] = new Logarithm(base, new AbsoluteValue(arg.getChild(i))); //將原在log為product格式轉換為 加法格式:對各項取 log with base(底數)
                    } else {
                        summands[i] = new Logarithm(base, arg.getChild(i));
                    }
                }
                // The whole sum takes the sign of the original logarithm, so -log(x·y) becomes
                // -(log x + log y).
                res = new Sum(summands).setNegative(operands[0].isNegative());
                break;
            }
            case QUOTIENT: {

                final Quotient factors = (Quotient) arg;
                // flipped is toggled when numerator and denominator both contain a variable and
                // AbsoluteValueStep2 calls neither one's absolute value redundant. Coming from an
                // absolute-value argument, this toggle turns the flag back off.
                if (factors.getNumerator().contains(ExpressionType.VARIABLE) && factors.getDenominator().contains(ExpressionType.VARIABLE)
                        && !AbsoluteValueStep2.isAbsRedundant(factors.getNumerator()) && !AbsoluteValueStep2.isAbsRedundant(factors.getDenominator())) {
                    flipped = !flipped;
                }
                // log_b(p/q) becomes log_b(p) + (−log_b(q)); unlike the product case, no absolute
                // values are added.
                res = new Sum(new Logarithm(base, factors.getNumerator()), new Logarithm(base, factors.getDenominator()).setNegative(true))
                        .setNegative(operands[0].isNegative());//log with base and p/q => log with base(p) - log with base(q)
                break;
            }
            default:
                res = null;
                break;
        }

        return res;
    }

    public LogDistributionOp tryCreate(StepContext context) {
        Expression op = context.getExpression();

        if (op.getType() != ExpressionType.LOGARITHM) {
            return null;
        }
        return LogDistributionOp.tryCreate((Logarithm) op, context.getEvaluator());
    }

    @Override
    public Step apply(StepContext context) {
        return tryCreate(context);
    }

    @Override
    public StatementText describe() {

        StatementText text = new StatementText();
        Logarithm op = (Logarithm) operands[0];

        // A product, also when wrapped or inside an absolute value, is described with the product
        // text; otherwise the quotient text is used.
        Expression arg = op.getArgument().unwrap();
        if (arg.getType() == ExpressionType.ABSOLUTEVALUE) {
            arg = arg.getChild(0);
        }
        if (arg.getType() == ExpressionType.PRODUCT) {
            text.appendTranslated("LogDistributionOpProduct", false, true);
            text.appendExpression(new Equation(new Logarithm(new Variable("b"), new Variable("c*d")),
                    new Sum(new Logarithm(new Variable("b"), new Variable("c")),
                            new Logarithm(new Variable("b"), new Variable("d"))), Relation.EQ));
        } else {
            text.appendTranslated("LogDistributionOpQuotient", false, true);
            text.appendExpression(new Equation(new Logarithm(new Variable("b"), new Variable("c/d")),
                    new Sum(new Logarithm(new Variable("b"), new Variable("c")),
                            new Logarithm(new Variable("b"), new Variable("d")).setNegative(true)), Relation.EQ));
        }
        // The assumption note depends on flipped as computeResult left it.
        if (flipped) {
            text.appendTranslated("assuming c and d are positive", true, false);
        }

        return text;
    }

}
