package unnamed;

/**
 * The owner a BaseHandler is attached to.
 */
public interface HandlerListener {
}
