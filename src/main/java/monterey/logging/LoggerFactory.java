/*
 * Hands out Loggers named after a class's fully qualified name.
 */
package monterey.logging;

public class LoggerFactory {
    public Logger getLogger(Class<?> clazz) {
        return new Logger(java.util.logging.Logger.getLogger(clazz.getName()));
    }
}
