/*
 * Turns the throwable's trace into a string once, and that one string feeds both the file append
 * and the intent extra. The static useExternalLog flag decides the file step for every handler
 * instance. The process is killed after the start attempt, whether or not the activity could be
 * started.
 */
package com.common.Log;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * On an uncaught exception it optionally appends the trace to a file on external storage, then
 * tries to open BugReportActivity and ends the process, whose thread has died.
 */
public class UncaughtExceptionHandler implements
		java.lang.Thread.UncaughtExceptionHandler {
	/**
	 * Static, so it is shared by all handler instances; false skips the file append.
	 */
	public static boolean useExternalLog=true;

	private final Context myContext;

	public UncaughtExceptionHandler(Context context) {
		myContext = context;
	}

	public void uncaughtException(Thread thread, Throwable exception) {

		// Writes the trace to standard error before it is captured again into the string below.
		exception.printStackTrace();

		StringWriter stackTrace = new StringWriter();
		exception.printStackTrace(new PrintWriter(stackTrace));

		
		if(useExternalLog){
			printToLocal(stackTrace.toString());
		}		
		Intent intent = new Intent(myContext, BugReportActivity.class);
		try {
			intent.putExtra(ErrorKeys.STACKTRACE, stackTrace.toString());

			// A non-Activity context has no task to launch into, so Android requires
			// FLAG_ACTIVITY_NEW_TASK there.
			if (myContext instanceof Application) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			
			myContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Process.killProcess(Process.myPid());
	}

	/**
	 * Builds the path as the external storage directory plus "//LOG_" plus the application name
	 * plus ".txt". It opens the file in append mode, so traces accumulate. Any failure is printed
	 * and swallowed, and the close is attempted whenever the stream opened.
	 */
	private void printToLocal(String error) {
		FileOutputStream fos = null;
		String externalPath = Environment.getExternalStorageDirectory().getPath();
		String fileName = ErrorUtil.getApplicationName(myContext);
		externalPath += "//LOG_"+fileName+".txt";

		try {
			
			fos = new FileOutputStream(externalPath,true);
			fos.write(error.getBytes());
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}		
	}
}
