/*
 * Rewrites the nth root of a quotient as the quotient of two nth roots, so root(a/b, n) becomes
 * root(a, n)/root(b, n). create, reached from apply through tryApply, accepts only a root whose
 * radicand is an unnegated quotient and returns null otherwise. buildBroken, run by computeResult,
 * relies on that check when it casts the radicand.
 */
package app.model;

import math.base.StatementText;
import app.solve.StepContext;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Quotient;
import math.expr.Root;

/**
 * Represents step to show nth root expression as separate numerator and denominator roots.
 *
 */
public class BreakRootStep extends BaseStep implements StepFactory {
	public BreakRootStep() {}
	
	private BreakRootStep(Root root) {
		super(root);
	}

	public static BreakRootStep create(Root root) {
		// A negated radicand such as root(-(a/b), n) is rejected.
		return root.getRadicand().getType() == ExpressionType.QUOTIENT && !root.getRadicand().isNegated() ?
				new BreakRootStep(root) : null;
	}
	
	@Override
	public Expression computeResult() {
		return buildBroken();
	}
	
	public BreakRootStep tryApply(StepContext context) {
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
		st.appendTranslated("Break down the root", false, true);
		st.appendExpression(operands[0]);
		st.appendTranslated("into the root of the numerator divided by the root of the denominator", true, false);
		return st;
	}
	
	public Quotient buildBroken() {
		Quotient quotientOperand = (Quotient)operands[0].getOperand(0);//get quotient inside root (root of quotient)
		Expression left  = quotientOperand.getOperand(0).copy(); // numerator of the radicand
		Expression right = quotientOperand.getOperand(1).copy(); // denominator of the radicand

		// Both new roots take the original root's index n.
		Root l = new Root(left, ((Root) operands[0]).getIndex());
		Root r = new Root(right, ((Root) operands[0]).getIndex());
		// The outer sign moves onto the quotient, so -root(a/b, n) becomes -(root(a, n)/root(b,
		// n)).
		Quotient st = (Quotient) new Quotient(l, r).setNegated( operands[0].isNegated() );
		return st;
	}
}
