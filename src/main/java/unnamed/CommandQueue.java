package unnamed;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/** Command queue of the engine's worker threads (TaskManager, DiskMessageDispatcher, AsyncNetwork): urgent items go first. */
public class CommandQueue<E> {
    private final LinkedBlockingDeque<E> queue;

    public CommandQueue(int capacity) {
        queue = new LinkedBlockingDeque<E>(capacity);
    }

    /** Appends, waiting while the queue is full. */
    public void put(E o) throws InterruptedException {
        queue.putLast(o);
    }

    public void putTail(E o) throws InterruptedException {
        queue.putLast(o);
    }

    /** Puts before everything queued, waiting while the queue is full. */
    public void putFirst(E o) throws InterruptedException {
        queue.putFirst(o);
    }

    public void push(E o) throws InterruptedException {
        queue.putLast(o);
    }

    public void pushUrgent(E o) throws InterruptedException {
        queue.putFirst(o);
    }

    public int size() {
        return queue.size();
    }

    /** Next item, waiting at most waitMs; null when none came. */
    public E poll(long waitMs) throws InterruptedException {
        return queue.poll(waitMs, TimeUnit.MILLISECONDS);
    }
}
