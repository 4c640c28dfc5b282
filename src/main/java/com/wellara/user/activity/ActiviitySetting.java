/*
 * Settings screen. Each row opens its own screen with a fade; the title-bar back button closes
 * this one. Logout asks for confirmation, then clears the user in memory and in preferences and
 * returns to login. The bank and pay-password rows read AppContext.user, so a user must be logged
 * in.
 */
package com.wellara.user.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.common.perference.BasePerference;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.utils.LogUtils;

/**
 * Settings: bank details (then the refund screen), the refund password, help, and log-out.
 */
public class ActiviitySetting extends RootActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Only the back button has no case of its own in onClick; it falls to default, which
		// closes the screen.
		ImageButton titlebar_btn_return = (ImageButton) findViewById(R.id.left_btn);
		titlebar_btn_return.setVisibility(View.VISIBLE);
		titlebar_btn_return.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_textview_title)).setText(R.string.setting);
		findViewById(R.id.settingsview_layout_bankinfo).setOnClickListener(this);
		findViewById(R.id.paypasswprd_layout).setOnClickListener(this);
		findViewById(R.id.help_layout).setOnClickListener(this);
		findViewById(R.id.settingsview_btn_logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Set in three cases only; logout and default return before startActivity, so it is never
		// started as null.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.settingsview_layout_bankinfo:
			intent = new Intent(this, ActivityBankInfo.class);
			intent.putExtra("type", "0");
			Double balance = AppContext.user.getBalance();
			// A null balance is sent as 0 rather than failing when it is unboxed.
			intent.putExtra("balance", LogUtils.getDoubleRound(balance == null ? 0 : balance));
			break;
		case R.id.paypasswprd_layout:
			intent = new Intent(this, ActivityModifyPaypw.class);
			// An int extra: 0 when the user has no pay password, 1 when one is set.
			intent.putExtra("type", AppContext.user.getPayPassword() == null ? 0 : 1);
			break;
		case R.id.help_layout:
			intent = new Intent(this, ActivityHelp.class);
			break;
		case R.id.settingsview_btn_logout:
			// Logout runs only from the positive button; the null listener on cancel just
			// dismisses the dialog.
			new AlertDialog.Builder(this).setMessage(R.string.logout_warn)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							logout();
						}
					}).setNegativeButton(R.string.cancel, null).show();
			return;
		default:
			finish();
			overridePendingTransition(R.anim.fade, R.anim.hold);
			return;
		}
		startActivity(intent);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	private void logout() {
		AppContext.user = null;
		// Clearing the saved copy too means the next AppContext.onCreate restores no user.
		BasePerference.getInstance().save("user", "");
		finishAllActivities();
		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TOP removes any activities above an existing login screen instead of stacking
		// another one on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
