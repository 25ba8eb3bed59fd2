/*
 * Finds factoring steps for an expression. prepare sets up an evaluator in mode 2 and runs a
 * SolveSearch over the factories below, in their listed order. extend then decides whether the
 * steps found count as factoring. The evaluator must exist before the search starts, because
 * FactorContext reads workspace during it.
 */
package app.solve;

import algebra.factor.CubeFactoring;
import algebra.factor.FactorDifferenceSquares;
import algebra.factor.FactorOutFactor;
import algebra.factor.QuadraticFactoring;
import algebra.solver.ExpressionUtil;
import app.model.EvaluateStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import math.base.StatementText;
import math.base.WorksheetFragment;
import math.expr.Expression;
import math.expr.ExpressionType;
import mm.ui.ExpressionScreen;

public class FactorStep extends ExpressionScreen {

	transient Evaluator workspace;

	private static final StepFactory[] factorSteps = {
		new FactorOutFactor(),
		new CubeFactoring(),
		new FactorDifferenceSquares(),
		new QuadraticFactoring(),
		new app.model.FactorStep(),
		new EvaluateStep()
	};

	public FactorStep(Expression e, WorksheetFragment part) {
		super(e, part);
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		String title = getHintText();
		if(!title.isEmpty())
			text.appendText(title);
		else {
			text.appendTranslated("Factor", false, true);
			text.appendExpression(expression);
		}
		return text;
	}

	@Override
	public boolean extend() {
		boolean factored = false;
		if(super.extend()) {
			// Counts as factored only when some step is Factorable or contains that function type.
			for (Step step : steps)
				if (step instanceof Factorable ||
					ExpressionUtil.containsFunctionType(step, Factorable.class)) {
					factored = true;
					break;
				}
		}
		if (steps.size() > 0) {
			try {
				Expression e = steps.get(steps.size() - 1).advance();
				if (expression.getType() == ExpressionType.LIMITEXPRESSION ||
						expression.getType() == ExpressionType.DIFFERENTATION ||
						expression.getType() == ExpressionType.INTEGRAL) {
					// For a limit, derivative or integral, a final result of the same type means
					// the operator was not removed, so extend returns false.
					if (expression.getType() == e.getType()) return false;
				}
			} catch (StepException e) {
				// do nothing
			}
		}
		// The static stepsVisible flag forces a true result once and is then cleared for later
		// calls.
		if (ExpressionScreen.stepsVisible && steps != null && steps.size() > 0) {
			ExpressionScreen.stepsVisible = false;
			factored = true;
		}
		return factored;
	}

	@Override	
	public void prepare() {
		super.prepare();
		workspace = new Evaluator();
		workspace.setMode(2);
		steps = (new SolveSearch(factorSteps)).solve(new FactorContext(this, expression));
	}
}
