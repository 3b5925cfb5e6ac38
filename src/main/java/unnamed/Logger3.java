package unnamed;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/** The P2P engine's log: java.util.logging, written to the file Engine.init names at the level it sets. */
public class Logger3 {
    private static final Logger log = Logger.getLogger("pdown");
    private static FileHandler fileHandler;

    public static synchronized void init(String file, Level level) {
        log.setLevel(level);
        if (fileHandler == null && file != null && level != Level.OFF) {
            try {
                fileHandler = new FileHandler(file, true);
                fileHandler.setFormatter(new SimpleFormatter());
                log.addHandler(fileHandler);
            } catch (IOException | RuntimeException e) {
                log.warning("log file " + file + ": " + e);
            }
        }
    }

    public static synchronized void shutdown() {
        if (fileHandler != null) {
            log.removeHandler(fileHandler);
            fileHandler.close();
            fileHandler = null;
        }
    }

    public static void debug(String msg) { log.fine(msg); }

    public static void log(String msg) { log.fine(msg); }

    public static void info(String msg) { log.info(msg); }

    public static void logInfo(String msg) { log.info(msg); }

    public static void warn(String msg) { log.warning(msg); }

    public static void error(String msg) { log.severe(msg); }

    public static void logError(String msg) { log.severe(msg); }
}
