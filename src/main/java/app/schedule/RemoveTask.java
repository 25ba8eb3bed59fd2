package app.schedule;

import math.expr.Expression;

/*
 * 
 * Adds an expression to the notifier as an overlay item.
 * 
 */

public class RemoveTask extends Task {
	private final Expression target;
	
	public RemoveTask(Expression target) {
		// MEDIUM by default. WriteTask lowers it to NONE through withPriority.
		super(Priority.MEDIUM);
		this.target = target;
	}
	
	@Override
	public void run() {
		LoadHandler.notifier.addOverlayItem(target);
	}
}
