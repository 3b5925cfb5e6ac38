package lanrovex;

/**
 * Marks the object that set up a process's ReceiverManager (ReceiverManager.init); it carries no
 * calls of its own.
 */
public interface IDockerMarker {
}
