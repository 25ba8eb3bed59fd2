package app.schedule;

import math.expr.Expression;

/*
 * 
 * Adds several expressions to the notifier as secondary items.
 * 
 */

public class BatchClearTask extends Task {
	Expression[] targets;
	
	public BatchClearTask(Expression[] targets) {
		// MEDIUM priority, so an event-4 drain stops after it. targets must not be null.
		super(Priority.MEDIUM);
		this.targets = targets;
	}
	
	@Override
	public void run() {
		for (Expression input : targets) {
			LoadHandler.notifier.addSecondaryItem(input);
		}
	}
}
