/*
 * Unlike Task.submit, this runs the task at once when the animation manager is inactive, instead
 * of doing nothing.
 */
package app.schedule;

import mm.animation.AnimationManager;

public abstract class DeferredTask extends Task {
	public DeferredTask() {
		super(Priority.NONE);
	}
	
	@Override
	public void submit() {
		if (AnimationManager.getInstance().isActive()) {
			AnimationManager.getInstance().enqueue(this);
		} else {
			run();
		}
	}
}
