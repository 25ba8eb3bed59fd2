/*
 * Deferred task that asks the worksheet singleton to run steps for one expression, which may be
 * null, as ChainLoader passes it.
 */
package app.schedule;

import math.base.WorksheetFragment;
import math.expr.Expression;

public class NotifyTask extends DeferredTask {
	final ChainLoader owner;
	private final Expression input;
	
	NotifyTask(ChainLoader owner, Expression input) {
		super();
		this.owner = owner;
		this.input = input;
	}
	
	@Override
	public void run() {
		WorksheetFragment.getInstance().runSteps(input);
	}
}
