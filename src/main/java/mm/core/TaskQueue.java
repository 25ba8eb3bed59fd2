package mm.core;

import java.util.concurrent.ConcurrentLinkedQueue;

import app.schedule.Task;

/**
 * First-in first-out queue of the tasks a TaskRunner runs in turn.
 */
public class TaskQueue extends ConcurrentLinkedQueue<Task> {
}
