/*
 * Writes a step's prompt through its owner's handleNode and always raises the notifier level,
 * which CompleteTask lowers when hasOutput is set.
 */
package app.schedule;

import math.base.StatementText;

public class PrepareTask extends Task {
	final LoadHandler owner;
	private final StatementText node;
	
	public PrepareTask(LoadHandler owner, StatementText node) {
		super(Priority.SHORT);
		this.owner = owner;
		this.node = node;
	}
	
	@Override
	public void run() {
		owner.handleNode(node);
		LoadHandler.notifier.incrementLevel();
	}
}
