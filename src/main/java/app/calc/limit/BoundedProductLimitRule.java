package app.calc.limit;

import app.model.BaseStep;
import app.solve.Evaluator;
import math.base.Messages;
import math.base.StatementText;
import math.expr.Equation2;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Variable;

/**
 * Rule/step to solve limits of form u*v where v bounded and u goes to zero.
 */
class BoundedProductLimitRule extends BaseStep {
    private final Variable variable6;
    private Expression result2;

    public BoundedProductLimitRule(Expression subject, Evaluator evaluator, Expression limit, Expression factor) {
        super(new Expression[2]);
        operands[0] = subject;
        operands[1] = limit;
        // The limit variable is the first VARIABLE found in the factor, not in the subject.
        variable6 = (Variable) factor.find(ExpressionType.VARIABLE);
        result2 = SqueezingTheoremOp.removeTrigFactors(subject.copy(), evaluator, limit, variable6);
        // A result that prints the same as the subject counts as no progress, so computeResult
        // then yields null and the rule gives nothing.
        if (result2 == null || result2.toString().equals(subject.toString())) {
            result2 = null;
        }
    }


    @Override
    protected Expression computeResult() {
        if (result2 == null) {
            return null;
        }
        return new Equation2(variable6, operands[1], result2);
    }

    @Override
    public StatementText describe() {
        StatementText t = new StatementText();
        t.appendTranslated("Calculate", false, true);
        t.appendTranslated("Use the rule", false, true);
        t.appendText("uv -> 0 " + Messages.translate("if", true, true) + " u -> 0 " + Messages.translate("and", true, true) + " |v| < 1");
        t.appendExpression(operands[0]);
        return t;
    }
}
