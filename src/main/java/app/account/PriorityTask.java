/*
 * Base for runnable work that is numbered and handed to one shared, lazily started TaskExecutor.
 * enqueue() gives each task a place in submission order, and compareTo ranks tasks by priority,
 * then by that order. Subclasses override run().
 */
package app.account;

import app.account.util.StringUtils;
import app.account.util.TaskExecutor;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base class for prioritized tasks.
 */
public abstract class PriorityTask implements Runnable, Comparable<PriorityTask> {

    public static TaskExecutor executor = new TaskExecutor();
    public static AtomicBoolean executorStarted = new AtomicBoolean(false);
    public static AtomicInteger sequence = new AtomicInteger();
    public final String name;
    public final Priority priority;
    public final AtomicBoolean enqueued = new AtomicBoolean(false );
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public int sequenceNumber;

    public PriorityTask() {
        this(null, Priority.NORMAL);
    }

    public PriorityTask(String name, Priority priority) {
        this.priority = priority;
        // A null or empty name falls back to the subclass's simple class name.
        this.name = StringUtils.isEmpty(name) ? this.getClass().getSimpleName() : name;
    }

    public String getName() {
        return name;
    }

    public boolean isRecurring() {

        return false;
    }

    public boolean isSilent() {
        return false;
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    @Override
    public void run() {
    }

    public final void enqueue() {
        // The flag makes enqueue() take effect once per instance; later calls do nothing.
        if (this.enqueued.compareAndSet(false, true)) {
            // Numbered before submit, so compareTo can already order it.
            this.sequenceNumber = sequence.incrementAndGet();
            // Only the first enqueue() across all tasks starts the executor.
            if (executorStarted.compareAndSet(false, true)) {
                executor.start();
            }
            executor.submit(this);
        }
    }

    public final Priority getPriority() {
        return priority;
    }

    @Override
    public int compareTo(PriorityTask other) {
        Priority thisPriority = getPriority();
        Priority otherPriority = other.getPriority();
        if (thisPriority == null) {
            thisPriority = Priority.NORMAL;
        }

        if (otherPriority == null) {
            otherPriority = Priority.NORMAL;
        }

        if (thisPriority == otherPriority) {
            // With equal priority, the lower sequenceNumber, meaning the earlier enqueued task,
            // sorts first.
            return sequenceNumber - other.sequenceNumber;
        } else {
            // A higher ordinal sorts first: this HIGH (2) against LOW (0) gives 0 - 2 = -2, so
            // this comes earlier. A null priority counts as NORMAL.
            return otherPriority.ordinal() - thisPriority.ordinal();
        }
    }

    public static enum Priority
    {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE;

        private Priority() {
        }
    }
}
