/*
 * Supplies simplification strategies with an expression and the owning SimplifyStep's workspace
 * evaluator, read at each call; withExpression keeps that owner. Solving and variable lookups
 * throw InvalidInputException, which SolveSearch treats as the strategy not applying.
 */
package app.solve;

import math.expr.Expression;
import math.expr.Variable;
import app.model.Step;

class SimplifyContext implements StepContext {
	final SimplifyStep owner;
	private final Expression expression;

	public SimplifyContext(SimplifyStep owner, Expression expression) {
		this.owner = owner;
		this.expression = expression;
	}

	@Override
	public StepContext withExpression(Expression e) {
		return new SimplifyContext(this.owner, e);
	}

	@Override
	public Expression getExpression() {
		return this.expression;
	}

	@Override
	public Evaluator getEvaluator() {
		return this.owner.workspace;
	}

	@Override
	public Step solveFor(Expression e) throws InvalidInputException {
		throw new InvalidInputException("Can't use solver on simplify");
	}

	@Override
	public Variable getVariable() throws InvalidInputException {
		throw new InvalidInputException("No solve variable on simplify");
	}
}
