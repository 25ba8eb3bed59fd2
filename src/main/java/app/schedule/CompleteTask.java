/*
 * Closes a handler's step by clearing the notifier's collected items and, when hasOutput is set,
 * lowering the level that PrepareTask raised.
 */
package app.schedule;

import math.expr.Expression;

public class CompleteTask extends Task {
	final LoadHandler owner;
	private final Expression[] inputs;
	private final boolean hasOutput;
	
	public CompleteTask(LoadHandler owner, Expression input, boolean hasOutput) {
		// Wraps the single input in a one-element array so both constructors fill the same fields.
		this(owner, new Expression[1], hasOutput);
		inputs[0] = input;
	}
	
	public CompleteTask(LoadHandler owner, Expression[] inputs, boolean hasOutput) {
		super(Priority.NONE);
		this.owner = owner;
		this.inputs = inputs;
		this.hasOutput = hasOutput;
	}
	
	@Override
	public void run() {
		LoadHandler.notifier.clearItems();
		if (hasOutput) {
			LoadHandler.notifier.decrementLevel();
		}
	}
}
