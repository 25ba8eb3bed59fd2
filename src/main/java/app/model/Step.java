/*
 * Base class of solution steps: a subclass supplies computeResult, describe and createSolver, and
 * callers read the outcome through advance. advance computes the result once and caches it.
 * getSolver builds its LoadHandler on first use, and solve passes the renderer to that handler.
 */
package app.model;

import math.base.ExpressionRenderer;
import math.base.StatementText;
import math.expr.Expression;
import app.schedule.LoadHandler;

public abstract class Step implements app.solve.Step {
	private StepException error;
	protected boolean hidden = false;
	protected LoadHandler solver = null;
	
	protected Expression result = null;//result of applying step to input expression
	
	public Step() {
	}

	protected abstract Expression computeResult() throws StepException;
	
	public Expression solve(ExpressionRenderer renderer) throws StepException {
		return getSolver().execute(renderer);
	}
	
	final public void setHidden(boolean h) {
		hidden = h;
	}

	public boolean isReversible() {
		return true;
	}

	@Override
	public abstract StatementText describe();

	@Override
	public Expression advance() throws StepException {
		if (result == null) {
			try {
				// A null result is not cached, so computeResult runs again on the next call; a
				// thrown StepException is stored and rethrown by every later call.
				result = computeResult();
			} catch (StepException se) {
				error = se;//throw exception later
			}
			if (result != null) result.setStep(this);
		}
		if (error != null) throw error;
		return result;
	}

	public final Expression getResult() throws StepException { return advance(); }

	public final StatementText getText() { return describe(); }
	
	protected abstract LoadHandler createSolver();
	
	final public LoadHandler getSolver() {
		if (solver == null) solver = createSolver();
		return solver;
	}
	
	final public boolean isHidden() {
		return hidden;
	}
	
	public float getDifficulty() {
		float diff = 0;
		try {
			Expression exp = advance();
			// A step whose computation throws scores 0.
			if (exp != null) diff = exp.getComplexity() / 5;
		} catch (StepException e) {
			//return 0
		}
		return diff;
	}
}
