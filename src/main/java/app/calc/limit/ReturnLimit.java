/*
 * Copies its three operands into a new LimitExpression whose sign comes from the exact flag.
 * SimplifyLimit and SimplifyFunctionOfLimit use it to put a rewritten expression back under its
 * limit.
 */
package app.calc.limit;

import math.base.StatementText;
import math.expr.LimitExpression;
import math.expr.Expression;
import math.expr.Variable;
import app.model.BaseStep;

// step that rebuilds a limit expression from its variable, value and expression
class ReturnLimit extends BaseStep
{

    /**
     * Becomes the result's sign; the three-argument constructor leaves it false.
     */
    private boolean exact = false;

    /**
     * Operands are stored as limit value, expression, variable. computeResult reorders them into
     * LimitExpression(variable, limit, expression).
     */
    public ReturnLimit(Variable limitVar, Expression limit, Expression expression)
    {
        super(new Expression[3]);
        operands[0] = limit;
        operands[1] = expression;
        operands[2] = limitVar;
    }

    public ReturnLimit(Variable limitVar, Expression limit, Expression expression, boolean exact)
    {
        this(limitVar, limit, expression);
        this.exact = exact;
    }

    @Override
    protected Expression computeResult()
    {
        Expression variable = operands[2].copy();
        Expression limit = operands[0].copy();
        Expression expression = operands[1].copy();
        Expression ret = new LimitExpression((Variable) variable, limit, expression);
        // Callers pass the original limit's isNegative here, so a negated limit stays negated
        // after rebuilding.
        return ret.setNegative(exact);
    }

    @Override
    public StatementText describe()
    {
        StatementText text = new StatementText();
        text.appendTranslated("ReturnLimit", false, true);
        // Only the limit value and the expression are shown, not the variable.
        text.appendExpression(operands[0]);
        text.appendTranslated("and", true, true);
        text.appendExpression(operands[1]);

        return text;
    }

}
