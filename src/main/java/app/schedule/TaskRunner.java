/*
 * Drains queued tasks for the animation and paces them by priority. transition picks a set of
 * delays or stops, and dispatch maps numeric events onto execute, resume or stepping through the
 * queue. The worker is finished when the queue runs empty and is run to its end when the priority
 * drops to NONE.
 */
package app.schedule;

import app.solve.StepSequence;
import mm.core.TaskQueue;

public abstract class TaskRunner {
	protected TaskQueue queue;
	private StepSequence worker;
	
	public static Priority currentPriority;
	
	protected boolean running = true;
	/**
	 * These values hold until the first transition. SHORT, MEDIUM and LONG rescale all three; for
	 * example, MEDIUM gives 250, 500 and 1000.
	 */
	private int shortDelay = 500;
	private int mediumDelay = 1000;
	private int longDelay = 2000;
	
	private boolean stopped = false;
	
	public synchronized void transition(Priority priority) {
		setCurrentPriority(priority);
		stopped = false;
		running = true;
		
		switch (priority) {
		case SHORT:
			shortDelay = 50;
			mediumDelay = 100;
			longDelay = 200;
			break;
		case MEDIUM:
			shortDelay = 250;
			mediumDelay = 500;
			longDelay = 1000;
			break;
		case LONG:
			shortDelay = 1000;
			mediumDelay = 2000;
			longDelay = 3000;
			break;
		case STOP:
			stopped = true;
			break;
		// NONE turns playback off and runs every queued task at once, ignoring their exceptions.
		// It then clears the notifier and lets an unfinished worker run its remaining steps, and
		// returns without resuming.
		case NONE:
			running = false;
			
			while (!queue.isEmpty()) {
				Task task = queue.poll();
				try {
					task.run();
				} catch (Exception e) {}
			}
			
			if (LoadHandler.notifier != null) {
				LoadHandler.notifier.clearItems();
			}
			
			if (worker != null && !worker.isFinished()) {
				worker.runAll();
			}
			return;
		}
		
		if (!stopped && worker != null) {
			resume();
		}
	}
	
	public synchronized void enqueue(Task task) {
		queue.add(task);
	}
	
	public abstract void execute();
	
	public synchronized void dispatch(int event) {
		if (event == 2) {
			execute();
		} else if (event == 1) {
			if (!stopped) {
				resume();
			}
		} else if (event == 3) {
			stopped = false;
			resume();
		} else if (event == 4) {
			// Runs queued tasks until one with a priority other than NONE has run
			while (true) {
				if (queue.isEmpty()) {
					if (worker != null) {
						worker.finish();
					}
					return;
				}
				
				Task task = queue.poll();
				task.run();
				
				if (task.getPriority() == Priority.NONE) {
					continue;
				}
				return;
			}
		}
	}
	
	public void setCurrentPriority(Priority priority) {
		currentPriority = priority;
	}
	
	public synchronized void setWorker(StepSequence worker) {
		this.worker = worker;
	}
	
	protected abstract void resume();
	
	protected int getDelay(Priority priority) {
		// NONE and STOP fall through the switch with a delay of zero.
		int delay = 0;
		
		switch (priority) {
		case SHORT:
			delay = shortDelay;
			break;
		case MEDIUM:
			delay = mediumDelay;
			break;
		case LONG:
			delay = longDelay;
			break;
		}
		
		return delay;
	}
	
	public boolean isActive() {
		return running;
	}
	
	public boolean hasPending() {
		return !queue.isEmpty();
	}
}
