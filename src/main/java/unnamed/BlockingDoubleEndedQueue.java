/*
 * Declares a queue that is both a blocking queue and a deque, adding blocking inserts at either
 * end and a timed poll.
 */
package unnamed;

import java.util.Deque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public interface BlockingDoubleEndedQueue<E> extends BlockingQueue<E>, Deque<E> {

    public E poll(long timeout, TimeUnit unit) throws InterruptedException;

    public void putFirst(E o) throws InterruptedException;

    public void putLast(E o) throws InterruptedException;

    public int size();
}
