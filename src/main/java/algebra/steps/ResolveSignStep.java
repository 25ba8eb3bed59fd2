/*
 * A single step whose result is fixed when create runs: the negation of e2 is stored as the result
 * and e1 as the shown operand, so computeResult returns that value and never looks at e1.
 */
package algebra.steps;

import math.base.StatementText;
import math.expr.Expression;
import app.model.BaseStep;

class ResolveSignStep extends BaseStep {
    private final Expression resolved;

    protected ResolveSignStep(Expression expression, Expression resolved) {
	super(expression);
	this.resolved = resolved;
    }

    public static ResolveSignStep create(Expression e1, Expression e2) {
	final Expression resolved = e2.copy().negate();
	return new ResolveSignStep(e1, resolved);
    }

    @Override
    public Expression computeResult() {
	return resolved;
    }

    @Override
    public StatementText describe() {
	final StatementText s = new StatementText();
	s.appendTranslated("Resolve the signs for", false, true);
	s.appendExpression(operands[0]);
	return s;
    }
}
