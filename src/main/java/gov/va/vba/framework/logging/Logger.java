/*
 * Thin wrapper over java.util.logging that maps debug, info, warn and error to FINE, INFO, WARNING
 * and SEVERE, and names each logger after the class that asks for it.
 */
package gov.va.vba.framework.logging;

import java.util.logging.Level;

/**
 * The framework's logger. It hands every record on to java.util.logging under the class name.
 */
public class Logger {
	private final java.util.logging.Logger log;

	private Logger(java.util.logging.Logger log) {
		this.log = log;
	}

	public static Logger getLogger(Class<?> clazz) {
		// Each call makes a new wrapper, but java.util.logging returns the same named logger, so
		// level and handlers are shared; records also reach handlers on parent package loggers.
		return new Logger(java.util.logging.Logger.getLogger(clazz.getName()));
	}

	public boolean isDebugEnabled() {
		return log.isLoggable(Level.FINE);
	}

	public boolean isInfoEnabled() {
		return log.isLoggable(Level.INFO);
	}

	public boolean isWarnEnabled() {
		return log.isLoggable(Level.WARNING);
	}

	public void debug(Object message) {
		log(Level.FINE, message, null);
	}

	public void info(Object message) {
		log(Level.INFO, message, null);
	}

	public void warn(Object message) {
		log(Level.WARNING, message, null);
	}

	public void error(Object message) {
		log(Level.SEVERE, message, null);
	}

	public void error(Object message, Throwable t) {
		log(Level.SEVERE, message, t);
	}

	// The record names the logger's class as its source, not this wrapper.
	private void log(Level level, Object message, Throwable t) {
		// String.valueOf turns a null message into the text null.
		log.logp(level, log.getName(), null, String.valueOf(message), t);
	}
}
