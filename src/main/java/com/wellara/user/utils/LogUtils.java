package com.wellara.user.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.common.util.Tools;

import java.util.Locale;
import java.util.regex.Pattern;

public class LogUtils {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static void popupToastCenter(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * The string resource, filled with args, read as HTML.
	 */
	public static CharSequence getStringToHtml(Context context, int resId, Object... args) {
		return Html.fromHtml(context.getString(resId, args));
	}

	/**
	 * An amount of money with two decimals.
	 */
	public static String getDoubleRound(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/**
	 * Whether now lies in the service hours start to end, all "HH:mm"; hours that pass midnight
	 * wrap.
	 */
	public static boolean isInDates(String now, String start, String end) {
		if (start.compareTo(end) <= 0) {
			return start.compareTo(now) <= 0 && now.compareTo(end) <= 0;
		}
		return now.compareTo(start) >= 0 || now.compareTo(end) <= 0;
	}

	public static boolean isMobileNO(String phone) {
		return phone != null && MOBILE.matcher(phone).matches();
	}

	/**
	 * Checks the nickname in the field, and tells the user why it is refused.
	 */
	public static boolean isUser(EditText nickName, Context context) {
		String name = nickName.getText().toString().trim();
		if (name.length() == 0) {
			popupToastCenter(context, "昵称不能为空...");
			return false;
		}
		if (name.length() > 16) {
			popupToastCenter(context, "昵称不能超过16个字");
			return false;
		}
		return true;
	}

	/**
	 * Keeps the field to an amount: digits with at most two decimals.
	 */
	public static void setPricePoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				String text = s.toString();
				int point = text.indexOf('.');
				if (point == 0) {
					s.insert(0, "0");
				} else if (point > 0 && text.length() - point - 1 > 2) {
					s.delete(point + 3, text.length());
				}
			}
		});
	}

	public static int dip2px(Context context, float dp) {
		return Tools.getPixelByDip(context, dp);
	}
}
