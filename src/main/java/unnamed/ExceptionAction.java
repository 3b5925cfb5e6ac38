package unnamed;

/**
 * What the crash reporter does after a crash: show the collector, or collect without showing it.
 */
public enum ExceptionAction {
    emCollector,
    emHideCollector
}
