package com.common.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Coarse fix from cell and Wi-Fi data. {@link #start()} asks for one fix asynchronously; when it
 * arrives, latitude(), longitude() and accuracy() hold it and {@link #onLocationChanged()} runs on
 * the main thread. {@link #stop()} cancels a pending fix.
 *
 * This version takes the platform network provider's last known fix (itself computed from cell
 * and Wi-Fi data); when there is none, or the app lacks the location permission, nothing is
 * reported.
 */
public abstract class CellLocationManager {

	private final LocationManager locationManager;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private double latitude;

	private double longitude;

	private double accuracy;

	private final Runnable fixTask = new Runnable() {

		@Override
		public void run() {
			Location location = lastNetworkLocation();
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				accuracy = location.getAccuracy();
				onLocationChanged();
			}
		}
	};

	/**
	 * The cell and Wi-Fi managers are not read by this version: the platform provider gathers
	 * that data itself.
	 *
	 * @throws IllegalStateException when the device has no location service
	 */
	public CellLocationManager(Context context, CellInfoManager cellInfoManager,
			WifiInfoManager wifiInfoManager) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			throw new IllegalStateException("no location service");
		}
	}

	/** Called on the main thread once a fix is stored. */
	public abstract void onLocationChanged();

	public double latitude() {
		return latitude;
	}

	public double longitude() {
		return longitude;
	}

	/** Accuracy radius in metres. */
	public double accuracy() {
		return accuracy;
	}

	/** Asks for a fix; a fix still pending from an earlier start is replaced. */
	public void start() {
		handler.removeCallbacks(fixTask);
		handler.post(fixTask);
	}

	/** Cancels a pending fix. */
	public void stop() {
		handler.removeCallbacks(fixTask);
	}

	private Location lastNetworkLocation() {
		try {
			return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			// no network provider on this device
			return null;
		}
	}

}
