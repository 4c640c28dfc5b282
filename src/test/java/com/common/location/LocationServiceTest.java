/*
 * Drives LocationService through Robolectric's shadows of the location, wifi and telephony
 * services. The test feeds the service network and GPS fixes and idles the main looper so posted
 * work runs. It then checks which fixes reach the listener, which fix is kept as the last
 * location, and that stopping clears the service's state and removes its GPS status listeners.
 */
package com.common.location;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

	/**
	 * The longitude is fixed and the time is now, so each fix counts as fresh.
	 */
	private static Location fix(String provider, double latitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(114.3);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** The cell fix (the network provider's last one), the network and GPS fixes, no network fix while the GPS one is fresh; stopped, nothing. */
	@Test
	public void reportsTheShadowsFixesAndStops() {
		Application app = RuntimeEnvironment.getApplication();
		LocationManager locations = app.getSystemService(LocationManager.class);
		app.getSystemService(WifiManager.class).setWifiEnabled(false);
		// With wifi off, an LTE network type and the network provider's last known fix, the first
		// report names its provider cell_id.
		shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(locations).setLastKnownLocation(NETWORK_PROVIDER, fix(NETWORK_PROVIDER, 30.1));
		List<String> reports = new ArrayList<>();
		LocationService service = LocationService.getInstance();
		service.setGPSListener(new NTESGpsLocationListener() {
			public void onLocateFinish(Location location) {
				reports.add(location.getProvider() + " " + location.getLatitude());
			}

			public void onLocationTimeout() {
				reports.add("timeout");
			}
		});
		service.initService(app);
		service.startService();
		// Runs the work startService posted to the main looper before any fix arrives.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(locations).simulateLocation(fix(NETWORK_PROVIDER, 30.2));
		shadowOf(locations).simulateLocation(fix(GPS_PROVIDER, 30.3));
		// This fix comes while the GPS fix is fresh, so it is neither reported nor kept.
		shadowOf(locations).simulateLocation(fix(NETWORK_PROVIDER, 30.4));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30.3, service.getLastLocation().getLatitude(), 0);

		service.stopServiceAndClear();
		shadowOf(locations).simulateLocation(fix(GPS_PROVIDER, 30.5));
		// A fix after stopping, then 30 seconds of looper time so that any pending timeout could
		// run; neither one adds a report.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("[cell_id 30.1, network 30.2, gps 30.3]", reports.toString());
		assertFalse(service.isRunning());
		assertNull(service.getLastLocation());
		// Stopping also removes the GPS status listeners.
		assertTrue(shadowOf(locations).getGpsStatusListeners().isEmpty());
	}
}
