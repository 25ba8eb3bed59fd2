/*
 * One shared runner drives queued tasks through a single Runnable posted on a main-thread Handler.
 * execute starts the ticker, and each tick runs one task and reposts itself after that task's
 * delay. When the queue is empty, the tick finishes the waiting StepSequence and restarts the
 * ticker. speed remembers the chosen priority, so that reset or resume can restore it after pause
 * switches to STOP. Every method that touches the queue, the ticker or the waiting sequence is
 * synchronized on the instance.
 */
package mm.animation;

import android.os.Handler;
import android.os.Looper;

import app.schedule.Priority;
import app.schedule.Task;
import app.schedule.TaskRunner;
import app.solve.StepSequence;
import mm.core.TaskQueue;

/**
 * Runs the worksheet's step animation: the highlight tasks the step solvers submit are queued and
 * run one at a time on the main looper, each followed by the delay of its priority at the speed
 * chosen in the settings. When the queue is empty the sequence waiting through schedule() takes
 * its next step. With speed NONE nothing is queued and the sequence runs straight through.
 */
public class AnimationManager extends TaskRunner {
    /**
     * Created lazily by getInstance; the private constructor makes every caller share this one
     * instance.
     */
    private static AnimationManager instance;

    /**
     * Bound to the main looper, so tick always runs on the main thread whatever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Speed chosen in the settings; restored when a pause ends.
     */
    private Priority speed;

    /**
     * Sequence that waits for the queued tasks to finish before its next step.
     */
    private StepSequence waiting;

    /**
     * One shared Runnable, so removeCallbacks(ticker) cancels every pending tick at once before a
     * new one is posted.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    private AnimationManager() {
        queue = new TaskQueue();
    }

    public static synchronized AnimationManager getInstance() {
        if (instance == null) instance = new AnimationManager();
        return instance;
    }

    public void setSpeed(Priority speed) {
        // The speed is remembered before the transition, so pause and reset can later return to
        // it.
        this.speed = speed;
        transition(speed);
    }

    public void performAction(int event) {
        dispatch(event);
    }

    /**
     * The sequence is resumed with finish() once the tasks queued so far have run.
     */
    public synchronized void schedule(StepSequence sequence) {
        // Only one sequence waits at a time, and scheduling another replaces the first.
        waiting = sequence;
        setWorker(sequence);
    }

    /**
     * True while queued tasks are still to be shown.
     */
    public boolean isBusy() {
        return isActive() && hasPending();
    }

    /**
     * True when the sequence has to stop after each step and wait for the animation.
     */
    public boolean isStepping() {
        return isActive();
    }

    /**
     * Steps can be played or taken one by one only while animating.
     */
    public boolean isReady() {
        return isActive();
    }

    public boolean isPaused() {
        return currentPriority == Priority.STOP;
    }

    public synchronized void pause() {
        // Switching to STOP and cancelling the pending tick stops the chain. The queue keeps its
        // tasks for when the pause ends.
        transition(Priority.STOP);
        handler.removeCallbacks(ticker);
    }

    /**
     * Clears the queue and the waiting sequence, as when a new input is typed.
     */
    public synchronized void reset() {
        // The pending tick is removed before the queue is cleared, so no tick runs against the
        // emptied state. Tasks dropped here never run.
        handler.removeCallbacks(ticker);
        queue.clear();
        waiting = null;
        setWorker(null);
        // A pause ends with the reset.
        if (isPaused()) {
            // With no remembered speed, the current priority is cleared to null instead.
            if (speed != null) transition(speed);
            else setCurrentPriority(null);
        }
    }

    public void start() {
        dispatch(2);
    }

    @Override
    public synchronized void execute() {
        handler.removeCallbacks(ticker);
        // Any pending tick is cancelled first so repeated calls never stack ticks. Nothing is
        // posted while the runner is inactive or paused.
        if (isActive() && !isPaused()) handler.post(ticker);
    }

    /**
     * Ends a pause with the chosen speed, or goes on with the queue after the delay of its next
     * task.
     */
    @Override
    public synchronized void resume() {
        if (isPaused()) {
            // Leaving a pause restores the remembered speed and dispatches event 3 rather than
            // posting the ticker here.
            setCurrentPriority(speed);
            dispatch(3);
            return;
        }
        handler.removeCallbacks(ticker);
        if (!isActive()) return;
        Task next = queue.peek();
        // Otherwise the next tick waits the delay of the task at the head of the queue. With an
        // empty queue it posts at once, so the waiting sequence is finished promptly.
        handler.postDelayed(ticker, next == null ? 0 : getDelay(next.getPriority()));
    }

    /**
     * Runs the next queued task and waits the delay of its priority; an empty queue hands over to
     * the waiting sequence, whose next step queues new tasks.
     */
    private synchronized void tick() {
        // A tick that arrives after a pause or deactivation does nothing and posts no successor,
        // which ends the chain.
        if (!isActive() || isPaused()) return;
        Task task = queue.poll();
        if (task == null) {
            // waiting and the worker are cleared before finish is called, so a schedule call made
            // during finish registers the next sequence without being wiped. The ticker is then
            // reposted to run the tasks that step queued.
            StepSequence sequence = waiting;
            waiting = null;
            setWorker(null);
            if (sequence != null) {
                sequence.finish();
                handler.post(ticker);
            }
            // With no sequence waiting, the chain stops here until execute or resume posts the
            // ticker again.
            return;
        }
        task.run();
        // The delay follows the task just run, so each task stays visible for the delay of its own
        // priority before the next one starts.
        handler.postDelayed(ticker, getDelay(task.getPriority()));
    }
}
