package app.model;

import app.schedule.ChainLoader;
import math.expr.Expression;
import app.schedule.LoadHandler;

public abstract class CompositeStep2 extends Step {
	protected Expression[] inputs;
	protected Step[] subSteps;//ordered list of sub steps
	protected Expression firstInput;
	
	/**
	 * Leaves inputs and firstInput null.
	 */
	protected CompositeStep2() {		
		subSteps = null;
	}
	
	protected CompositeStep2(Expression input, Step[] steps) {
		super();
		firstInput = input;
		inputs = new Expression[] { input };
		subSteps = steps;
	}

	/**
	 * firstInput stays null with this constructor.
	 */
	protected CompositeStep2(Expression[] ops, Step[] steps) {
		super();
		inputs = ops;
		subSteps = steps;
	}
	
	/**
	 * Compute result for this composite step.  Compute result for the last step in series of steps.
	 */
	@Override
	protected Expression computeResult() throws StepException {
		// The composite result is the last sub step's result, and a null last entry gives null.
		// subSteps must hold at least one entry.
		return subSteps[subSteps.length - 1] == null ? null : subSteps[subSteps.length - 1].advance();
	}
	
	public Step[] getSubSteps() {
		return subSteps;
	}
	
	public Expression[] getInputs() {
		return inputs;
	}
	
	@Override
	public LoadHandler createSolver() {
		return new ChainLoader(this);
	}
}
