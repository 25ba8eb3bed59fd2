/*
 * Long-priority task that adds each of a ListLoader's operands to the notifier as a primary item.
 */
package app.schedule;

import math.expr.Expression;

public class ReleaseTask extends Task {
	final ListLoader owner;
	private final Expression[] inputs;
	
	ReleaseTask(ListLoader owner, Expression[] inputs) {
		super(Priority.LONG);
		this.owner = owner;
		this.inputs = inputs;
	}
	
	@Override
	public void run() {
		for (Expression input : inputs) {
			ListLoader.notifier.addPrimaryItem(input);
		}
	}
}
