package WelveVex;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The log a connection hands to its components for their errors and warnings when they ask for
 * one of their own (createLogger): it writes through the JDK's java.util.logging, so the host
 * application's logging settings decide what shows. The levels map as those of a JAVALOG://
 * log file do (JavaLogWriter): 0 WARNING, 1 INFO, 2 CONFIG, 3 FINE, 4 FINER, 5 FINEST.
 */
public class DefaultLogger extends Logger3 {

	private static final Logger LOG = Logger.getLogger(DefaultLogger.class.getPackage().getName());

	@Override
	public void logArgs(int level, String prefix, String message, String[] args) {
		// -1 logs as 0; a level above 5, or below -1, as 5
		Level target = JavaLogWriter.toLevel(level == -1 ? 0 : level < 0 || level > 5 ? 5 : level);
		if (message == null || !LOG.isLoggable(target)) {
			return;
		}
		String text = args != null && args.length > 0 ? StringUtil2.format(message, args) : message;
		LOG.log(target, prefix == null ? text : prefix + text);
	}
}
