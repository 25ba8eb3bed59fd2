package app.schedule;

import app.model.Step;
import app.model.StepException;
import math.base.ExpressionRenderer;
import math.base.RowActionClickListener;
import math.base.StatementText;
import math.base.WorksheetFragment;
import math.expr.Expression;

/**
 * Base for step handlers. notifier is static, so all handlers write to one worksheet fragment.
 */
public abstract class LoadHandler {
	protected boolean enabled = true;
	
	protected Step source;
	
	protected LoadHandler(Step step) {
		this.source = step;
	}
	
	public abstract Expression execute(ExpressionRenderer renderer) throws StepException;
	public abstract void cleanup();
	
	/**
	 * Writes the step's description into the worksheet's current group, with the row's action
	 * (show or hide the step's sub-steps); a disabled handler writes nothing.
	 */
	protected void handleNode(StatementText statement) {
		if (enabled && notifier != null && statement != null) {
			notifier.addLabeledItem(statement.toString(), new RowActionClickListener(notifier));
		}
	}
	
	public void setEnabled(boolean flag) {
		enabled = flag;
	}
	
	public static WorksheetFragment notifier;
	
	public static void attach(WorksheetFragment worksheet) {
		notifier = worksheet;
	}
	
	/**
	 * Steps reporting FIRST instead are solved inside SequenceLoader.
	 */
	public Stage getStage() {
		return Stage.WITH_OUTPUT;
	}
}
