/*
 * Wraps android.util.Log with one process-wide threshold. Each method logs only when the static
 * log_level is at or above its own level, so lowering log_level silences the more detailed calls
 * first. Levels rise from error 0 to verbose 4, and the default of 3 lets everything through
 * except verbose.
 */
package com.common.Log;

import android.util.Log;

public class AppLog {
	public static final int LEVEL_ERROR = 0;
	public static final int LEVEL_WARN = 1;
	public static final int LEVEL_INFO = 2;
	public static final int LEVEL_DEBUG = 3;
	public static final int LEVEL_VERBOSE = 4;

	/**
	 * Public and mutable, so any code can change it at runtime; a value of -1 would stop even
	 * error output.
	 */
	public static int log_level = LEVEL_DEBUG;

	public static void error(String tag, String msg) {
		if (log_level >= LEVEL_ERROR) {
			Log.e(tag, msg);
		}
	}

	public static void error(String tag, String msg, Throwable exp) {
		if (log_level >= LEVEL_ERROR) {
			Log.e(tag, msg, exp);
		}
	}

	public static void verbose(String tag, String msg) {
		if (log_level >= LEVEL_VERBOSE) {
			Log.v(tag, msg);
		}
	}

	public static void verbose(String tag, String msg, Throwable exp) {
		if (log_level >= LEVEL_VERBOSE) {
			Log.v(tag, msg, exp);
		}
	}

	public static void warn(String tag, String msg) {
		if (log_level >= LEVEL_WARN) {
			Log.w(tag, msg);
		}
	}

	public static void warn(String tag, String msg, Throwable exp) {
		if (log_level >= LEVEL_WARN) {
			Log.w(tag, msg, exp);
		}
	}

	public static void info(String tag, String msg) {
		if (log_level >= LEVEL_INFO) {
			Log.i(tag, msg);
		}
	}

	public static void info(String tag, String msg, Throwable exp) {
		if (log_level >= LEVEL_INFO) {
			Log.i(tag, msg, exp);
		}
	}

	public static void debug(Object o, String msg) {
		// Uses the object's canonical class name as the tag, so o must not be null.
		debug(o.getClass().getCanonicalName(), msg);
	}

	public static void debug(String tag, String msg) {
		if (log_level >= LEVEL_DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void debug(String tag, String msg, Throwable exp) {
		if (log_level >= LEVEL_DEBUG) {
			Log.d(tag, msg, exp);
		}
	}

}
