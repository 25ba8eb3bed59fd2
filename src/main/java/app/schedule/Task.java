/*
 * Base unit of queued animation work that carries a changeable priority.
 */
package app.schedule;

import mm.animation.AnimationManager;

public abstract class Task {
	private Priority priority;
	
	protected Task(Priority priority) {
		this.priority = priority;
	}
	
	public abstract void run();
	
	/**
	 * Only enqueues while the animation manager is active; otherwise nothing happens, so callers
	 * that need the effect call run.
	 */
	public void submit() {
		if (AnimationManager.getInstance().isActive()) {
			AnimationManager.getInstance().enqueue(this);
		}
	}
	
	public Task withPriority(Priority priority) {
		this.priority = priority;
		return this;
	}
	
	public Priority getPriority() {
		return priority;
	}
}
