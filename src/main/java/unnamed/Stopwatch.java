package unnamed;

/** Measures one interval in milliseconds (connect, send, header, idle times of a connection). */
public class Stopwatch {
    private long startTime;
    private long stopTime;
    private boolean running;

    public void start() {
        startTime = System.currentTimeMillis();
        running = true;
    }

    public long stop() {
        stopTime = System.currentTimeMillis();
        running = false;
        return stopTime - startTime;
    }

    public void reset() {
        start();
    }

    public long elapsed() {
        return (running ? System.currentTimeMillis() : stopTime) - startTime;
    }
}
