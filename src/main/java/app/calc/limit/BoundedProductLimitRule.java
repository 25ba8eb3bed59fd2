/*
 * Builds a limit step for a product in which some factors are bounded trigonometric terms and the
 * rest tend to zero. The constructor asks SqueezingTheoremOp.removeTrigFactors to drop those
 * factors from a copy of the subject, and computeResult wraps what remains in a new limit with the
 * same variable and limit value. When nothing could be removed, the step produces null.
 */
package app.calc.limit;

import app.model.BaseStep;
import app.solve.Evaluator;
import math.base.Messages;
import math.base.StatementText;
import math.expr.LimitExpression;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Variable;

/**
 * Rule/step to solve limits of form u*v where v bounded and u goes to zero.
 */
class BoundedProductLimitRule extends BaseStep {
    /**
     * Taken from the first variable found in the factor; it becomes the variable of the resulting
     * limit.
     */
    private final Variable variable;
    private Expression withoutTrigFactors;

    public BoundedProductLimitRule(Expression subject, Evaluator evaluator, Expression limit, Expression factor) {
        super(new Expression[2]);
        operands[0] = subject;
        operands[1] = limit;
        variable = (Variable) factor.find(ExpressionType.VARIABLE);
        withoutTrigFactors = SqueezingTheoremOp.removeTrigFactors(subject.copy(), evaluator, limit, variable);
        // A textual comparison catches the case where removal succeeded but left the subject
        // unchanged; in that case the field is treated like a failed removal.
        if (withoutTrigFactors == null || withoutTrigFactors.toString().equals(subject.toString())) {
            withoutTrigFactors = null;
        }
    }


    @Override
    protected Expression computeResult() {
        // A null result means the rule had no effect, either because removal failed or because it
        // changed nothing.
        if (withoutTrigFactors == null) {
            return null;
        }
        return new LimitExpression(variable, operands[1], withoutTrigFactors);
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
