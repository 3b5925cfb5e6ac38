package unnamed;

/**
 * The receiver of a result CallbackDispatcher posts; the dispatcher holds it weakly.
 */
public interface TaskCallback {
}
