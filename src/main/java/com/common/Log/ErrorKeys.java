/*
 * Names the extras passed from the crash handler to BugReportActivity.
 */
package com.common.Log;

public interface ErrorKeys {

		String MESSAGE="message";

		String STACKTRACE="stacktrace";
		
		String FILE_PATH="filePath";
}
