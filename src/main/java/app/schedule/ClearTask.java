package app.schedule;

import math.expr.Expression;

/*
 * 
 * Adds an expression to the notifier as a secondary item.
 * 
 */

public class ClearTask extends Task {
	private final Expression target;
	
	public ClearTask(Expression target) {
		// NONE priority, so a drain runs it without stopping.
		super(Priority.NONE);
		this.target = target;
	}
	
	@Override
	public void run() {
		LoadHandler.notifier.addSecondaryItem(target);
	}
}
