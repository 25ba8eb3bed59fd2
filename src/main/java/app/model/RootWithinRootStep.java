/*
 * Collapses a root nested directly inside another root into a single root whose index is the
 * product of both indices. apply goes through tryApply to create, which requires the radicand
 * itself to be a root; buildRewritten, run by computeResult, relies on that when it casts.
 */
package app.model;

import math.base.StatementText;
import app.solve.StepContext;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Product;
import math.expr.Relation;
import math.expr.Root;
import math.expr.Variable;

public class RootWithinRootStep extends BaseStep implements StepFactory {
	public RootWithinRootStep() {}
	
	private RootWithinRootStep(Root exp) {
		super(exp);
	}

	public static RootWithinRootStep create(Root exp) {
		return exp.getRadicand().getType() == ExpressionType.ROOT ? new RootWithinRootStep(exp) : null;
	}
	
	@Override
	public Expression computeResult() {
		return buildRewritten();
	}
	
	public RootWithinRootStep tryApply(StepContext context) {
		Expression exp = context.getExpression();
		return exp.getType() != ExpressionType.ROOT ? null : create((Root) exp);
	}
	
	@Override
	public Step apply(StepContext context) {
		return tryApply(context);
	}
	
	@Override
	public StatementText describe() {
		StatementText st = new StatementText();
		st.appendTranslated("RootWithinRootOp", false, true);
		// The description shows the general identity with placeholder variables rather than the
		// actual expression.
		Equation eq = new Equation(new Root(new Root(new Variable("x"), new Variable("m")), new Variable("n")),
				new Root(new Variable("x"), new Variable("m*n")), Relation.EQ);
		st.appendExpression(eq);
		return st;
	}
	
	public Root buildRewritten() {
		Root inner = (Root)operands[0].getOperand(0).copy();
		// The outer index comes first, so the cube root of sqrt(x) becomes root(x, 3*2), and the
		// outer sign is carried over.
		return (Root) new Root(inner.getRadicand(), new Product(((Root) operands[0].copy()).getIndex(), inner.getIndex()))
				.setNegated(operands[0].isNegated());
	}
}
