/*
 * Base for tasks that share one static pool of five worker threads, each keeping its submitted
 * handle in future.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class BackgroundTask {
    protected static ExecutorService executor = Executors
            .newFixedThreadPool(5);
    protected Future<?> future;
}
