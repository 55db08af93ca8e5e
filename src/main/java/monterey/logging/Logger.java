/*
 * Wraps a java.util.logging logger, built by LoggerFactory through the package-private
 * constructor.
 */
package monterey.logging;

/**
 * Logs through java.util.logging.
 */
public class Logger {
    private final java.util.logging.Logger delegate;

    Logger(java.util.logging.Logger delegate) {
        this.delegate = delegate;
    }

    public void info(String msg) {
        delegate.info(msg);
    }
}
