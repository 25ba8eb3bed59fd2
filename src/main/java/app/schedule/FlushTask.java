package app.schedule;

/*
 * 
 * Clears the items collected in the notifier.
 * 
 */

public class FlushTask extends Task {
	public FlushTask() {
		// NONE priority, so an event-4 drain runs it and carries on.
		super(Priority.NONE);
	}
	
	@Override
	public void run() {
		LoadHandler.notifier.clearItems();
	}
}
