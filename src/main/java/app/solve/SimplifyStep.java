/*
 * Simplifies an expression. prepare creates a fresh evaluator and runs a SolveSearch over
 * evaluation and then plus-minus replacement, storing the chain of steps it finds.
 */
package app.solve;

import app.model.EvaluateStep;
import app.model.ReplacePlusMinusStep;
import app.model.StepFactory;
import math.base.StatementText;
import math.base.WorksheetFragment;
import math.expr.Expression;
import mm.ui.ExpressionScreen;

public class SimplifyStep extends ExpressionScreen {

	/**
	 * Protected, so subclasses such as EquationCheck can set it and use it.
	 */
	protected transient Evaluator workspace;

	private static final StepFactory[] simplifiers = {
		new EvaluateStep(),
		new ReplacePlusMinusStep()
	};

	public SimplifyStep(Expression e, WorksheetFragment part) {
		super(e, part);
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("Simplify", false, true);
		text.appendExpression(this.expression);
		return text;
	}

	@Override	
	public void prepare() {
		super.prepare();
		this.workspace = new Evaluator();
		this.steps = (new SolveSearch(simplifiers)).solve(
				new SimplifyContext(this, this.expression));
	}
}
