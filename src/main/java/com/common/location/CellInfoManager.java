package com.common.location;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Holds the TelephonyManager whose cell data (serving cell, neighbours) a cell locator reads.
 * The present {@link CellLocationManager} takes its fix from the platform instead and does not
 * read it.
 */
public class CellInfoManager {

	private final TelephonyManager telephonyManager;

	public CellInfoManager(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

}
