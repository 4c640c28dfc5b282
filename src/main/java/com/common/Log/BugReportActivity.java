package com.common.Log;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Target of the crash intent; shows the trace that arrives under ErrorKeys.STACKTRACE.
 */
public class BugReportActivity extends Activity implements ErrorKeys{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView trace = new TextView(this);
		trace.setText(getIntent().getStringExtra(STACKTRACE));
		ScrollView scroll = new ScrollView(this);
		scroll.addView(trace);
		setContentView(scroll);
	}

}
