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
		Level target = toLevel(level);
		if (message == null || !LOG.isLoggable(target)) {
			return;
		}
		String text = args != null && args.length > 0 ? StringUtil2.format(message, args) : message;
		LOG.log(target, prefix == null ? text : prefix + text);
	}

	private static Level toLevel(int level) {
		switch (level) {
		case -1:
		case 0:
			return Level.WARNING;
		case 1:
			return Level.INFO;
		case 2:
			return Level.CONFIG;
		case 3:
			return Level.FINE;
		case 4:
			return Level.FINER;
		default:
			return Level.FINEST;
		}
	}
}
