package com.common.Log;

import android.app.Activity;
import android.os.Bundle;

/**
 * Target of the crash intent; the trace arrives under ErrorKeys.STACKTRACE.
 */
public class BugReportActivity extends Activity implements ErrorKeys{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

}
