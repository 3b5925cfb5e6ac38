package unnamed;

/** A connection AsyncNetwork starts when a connect slot is free (at most maxTasks connecting at once). */
public interface SchedulableTask {
    boolean isActive();

    boolean canStart();

    void start();
}
