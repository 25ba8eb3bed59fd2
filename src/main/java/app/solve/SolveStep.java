/*
 * Composite of found solving steps, described as "Solve equation" plus its first input, also
 * holding the solver that produced it.
 */
package app.solve;

import math.base.StatementText;
import math.expr.Expression;
import app.model.CompositeStep2;
import app.model.Step;

class SolveStep extends CompositeStep2 {

	final EquationSolver solver2;

	SolveStep(EquationSolver solver, Expression expr, Step[] steps) {
		super(expr, steps);
		this.solver2 = solver;
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("Solve equation", false, true);
		text.appendExpression(this.firstInput);
		return text;
	}

}
