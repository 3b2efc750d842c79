// Stand-in for the outside helper library com.sengent: static logging per class, through log4j.
package com.sengent.common.logging;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class LoggingManager {
	private LoggingManager() {
	}

	public static void debug(Class<?> source, String msg) {
		log(source, Level.DEBUG, msg, null);
	}

	public static void debug(Class<?> source, String msg, Throwable t) {
		log(source, Level.DEBUG, msg, t);
	}

	public static void info(Class<?> source, String msg) {
		log(source, Level.INFO, msg, null);
	}

	public static void info(Class<?> source, String msg, Throwable t) {
		log(source, Level.INFO, msg, t);
	}

	public static void warn(Class<?> source, String msg) {
		log(source, Level.WARN, msg, null);
	}

	public static void warn(Class<?> source, String msg, Throwable t) {
		log(source, Level.WARN, msg, t);
	}

	public static void severe(Class<?> source, String msg) {
		log(source, Level.ERROR, msg, null);
	}

	public static void severe(Class<?> source, String msg, Throwable t) {
		log(source, Level.ERROR, msg, t);
	}

	public static void fatal(Class<?> source, String msg) {
		log(source, Level.FATAL, msg, null);
	}

	public static void fatal(Class<?> source, String msg, Throwable t) {
		log(source, Level.FATAL, msg, t);
	}

	private static void log(Class<?> source, Level level, String msg, Throwable t) {
		Logger lg = Logger.getLogger(null == source ? LoggingManager.class : source);
		lg.log(level, msg, t);
	}
}
