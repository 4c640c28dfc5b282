/*
 * Receives LocationService's reported fixes and its notice that no fix arrived in time.
 */
package com.common.location;

import android.location.Location;

public interface NTESGpsLocationListener {

	public void onLocateFinish(Location location);
	
	public void onLocationTimeout();
}
