package app.schedule;

/*
 * 
 * Task with no action of its own.
 * 
 */

public class SimpleTask extends Task {
	/**
	 * Does nothing when run. Its priority alone decides where a drain stops.
	 */
	public SimpleTask(Priority priority) {
		super(priority);
	}
	
	@Override
	public void run() {}
}
