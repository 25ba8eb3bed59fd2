/*
 * Carries one expression, the owning solver and a fresh Evaluator through the solve search;
 * withExpression and solveFor build new contexts, and solveFor goes through the solver's cached
 * solve.
 */
package app.solve;

import math.expr.Expression;
import math.expr.Variable;
import app.model.Step;
import algebra.steps.EquationStepBase;

class SolveContext implements StepContext {

	final EquationSolver solver;
	private final Evaluator evaluator;

	private final Expression expression;

	public SolveContext(EquationSolver solver, Expression expr) {
		this.solver = solver;
		evaluator = new Evaluator();
		expression = expr;
		// The flag is static, so each new context overwrites what the previous one set.
		EquationStepBase.setSuppressAbs(EquationStepBase.hasAbsOrRoot(expr, solver.environment));
	}

	@Override
	public StepContext withExpression(Expression expr) {
		return new SolveContext(solver, expr);
	}

	@Override
	public Expression getExpression() {
		return expression;
	}

	@Override
	public Evaluator getEvaluator() {
		return evaluator;
	}

	@Override
	public Step solveFor(Expression expr) {
		return solver.solve(new SolveContext(solver, expr));
	}

	@Override
	public Variable getVariable() {
		return solver.environment;
	}

}
