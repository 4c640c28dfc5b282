/*
 * Callback for a date picker: a confirmed date or a cancel.
 */
package com.wellara.user.widget;

public interface IDatePickerObserver {	
	public void onUserConfirmDate(int year, int monthOfYear, int dayOfMonth);
	public void onUserCancel();
}
