package com.wellara.user.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads incoming SMS (android.provider.Telephony.SMS_RECEIVED, registered at runtime by the
 * register and find-password screens) and hands the first standalone 6-digit number in the text
 * to {@link #autoFillListener}. Needs the RECEIVE_SMS permission.
 */
public class SmsReceiver extends BroadcastReceiver {

	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	/** Six digits not adjacent to another digit. */
	private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

	/** Receives the verification code; set by the screen that registers this receiver. */
	public static AutoFillListener autoFillListener;

	public interface AutoFillListener {
		void autofill(String code);
	}

	public SmsReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !SMS_RECEIVED.equals(intent.getAction())) {
			return;
		}
		Bundle extras = intent.getExtras();
		Object pdus = extras != null ? extras.get("pdus") : null;
		if (!(pdus instanceof Object[])) {
			return;
		}
		String format = intent.getStringExtra("format");

		// A long message arrives split over several PDUs; join their bodies.
		StringBuilder body = new StringBuilder();
		for (Object pdu : (Object[]) pdus) {
			if (!(pdu instanceof byte[])) {
				continue;
			}
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
			if (message != null && message.getMessageBody() != null) {
				body.append(message.getMessageBody());
			}
		}

		Matcher matcher = CODE_PATTERN.matcher(body);
		if (matcher.find() && autoFillListener != null) {
			autoFillListener.autofill(matcher.group());
		}
	}

}
