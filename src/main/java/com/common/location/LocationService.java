/*
 * Collects device positions from three sources (the platform GPS provider, the platform network
 * provider, and a CellLocationManager built from cell and Wi-Fi data) and passes selected fixes to
 * one NTESGpsLocationListener. initService creates the location manager, one listener per source,
 * the handler and the timeout task, and startService does nothing until initService has set the
 * context. Each source writes its newest fix into the shared lastLocation array by type index.
 * onFinalLoactionChanged drops network and cell fixes while the GPS slot holds a fix under two
 * minutes old. A fix that is not dropped removes the pending timeout; otherwise the timeout task
 * reports onLocationTimeout after LOCATION_TIME_OUT.
 */
package com.common.location;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.util.TimerTask;

public class LocationService implements GpsStatus.Listener {

	public static final int TYPE_GPS = 0;

	public static final int TYPE_NETWORK = 1;

	public static final int TYPE_CELL_ID = 2;

	private static final int TYPE_COUNT = 3;

	/**
	 * Passed as the minimum time between updates to requestLocationUpdates for both platform
	 * providers.
	 */
	private static final int INTERVAL_MS = 1000 * 60 * 1; // 1分钟内获取位置信息

	private static final int INTERVAL_METERS = 5; // 5米内宣布距离已改变

	private static final int LOCATION_TIME_OUT = 10 * 1000 * 2; // 20秒内依然没有获取到地理位置则超时

	/**
	 * Created eagerly when the class loads, but initService must still be called on it before
	 * startService.
	 */
	private static LocationService instance = new LocationService();

	private LocationManager locationManager;

	private LocationListener gpsProviderListener;

	private LocationListener networkProviderListener;

	
	
	private LocationListener cellProviderListener;

	
	private Context context;

	/**
	 * One slot per TYPE_ constant, so the array index doubles as the source type.
	 */
	private Location[] lastLocation = new Location[TYPE_COUNT];

	private boolean running = false;

	private CellLocationManager cellLocationManager = null;
	
	
	public static LocationService getInstance() {
		return instance;
	}

	public void initService(Context context) {
		this.context = context;
		locationManager = (LocationManager) this.context
				.getSystemService(Context.LOCATION_SERVICE);

		gpsProviderListener = new LocationListener(TYPE_GPS);
		networkProviderListener = new LocationListener(TYPE_NETWORK);
		cellProviderListener = new LocationListener(TYPE_CELL_ID);
		
		// A no-argument Handler binds to the calling thread's Looper, so initService needs a
		// Looper thread and the timeout task runs on it.
		handler = new Handler();
		timeOutTask = new TimeoutTask();
	}

	public void startService() {
		if (context != null) {
			running = true;
			doSpecialLocating();
			doNormalLocating();
		}
	}

	/**
	 * The anonymous subclass turns the cell/Wi-Fi result into a Location with provider "cell_id",
	 * hands it to cellProviderListener, then stops itself so one fix is delivered per start;
	 * construction errors are ignored so doNormalLocating still runs.
	 */
	private void doSpecialLocating() {
		CellInfoManager cellInfoManager = new CellInfoManager(context);
		WifiInfoManager wifiInfoManager = new WifiInfoManager(context);
		try {
			cellLocationManager = new CellLocationManager(context,
					cellInfoManager, wifiInfoManager) {

				@Override
				public void onLocationChanged() {
					Location location = new Location("cell_id");
					location.setLatitude(this.latitude());
					location.setLongitude(this.longitude());
					location.setAccuracy((float) this.accuracy());

					if (cellProviderListener != null) {
						cellProviderListener.onLocationChanged(location);
					}

					if (cellLocationManager != null) {
						cellLocationManager.stop();
					}
				}
			};

		} catch (Exception e) {

		}

		if (cellLocationManager != null) {
			cellLocationManager.start();
		}
	}

	/**
	 * Network counts as enabled when Wi-Fi is on or telephony reports a known network type, not
	 * from the platform's network provider flag; the timeout is posted even if neither provider
	 * was requested.
	 */
	private void doNormalLocating() {

		if (locationManager != null) {
			locationManager.addGpsStatusListener(this);

			if (isGPSEnabled()) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, INTERVAL_MS,
						INTERVAL_METERS, gpsProviderListener);
			}

			if (isNetworkEnabled()) {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, INTERVAL_MS,
						INTERVAL_METERS, networkProviderListener);
			}

			if (handler != null) {
				handler.postDelayed(timeOutTask, LOCATION_TIME_OUT);
			}
		}

	}

	/**
	 * 不要使用,需要调用stopServiceAndClear
	 */
	public void stopService() {

		// Each removal has its own try, so one failure, such as a null locationManager before
		// initService, does not skip the later steps.
		try {
			locationManager.removeUpdates(gpsProviderListener);
		} catch (Exception e) {

		}

		try {
			locationManager.removeUpdates(networkProviderListener);
		} catch (Exception e) {

		}

		try {
			locationManager.removeGpsStatusListener(this);
		} catch (Exception e) {

		}
		
		if(cellLocationManager != null)
		{
			cellLocationManager.stop();
		}

		running = false;
	}

	/**
	 * A fix is valid when taken under 120000 ms ago: one from 90000 ms ago passes, one from 130000
	 * ms fails, and null fails.
	 */
	private boolean isValid(Location loc) {
		boolean isValid = false;
		if (loc != null) {
			long locTime = loc.getTime();
			Long now = System.currentTimeMillis();
			// 2分钟内的位置视为有效
			if ((now - locTime) < 120000L) {
				isValid = true;
			}
		}
		return isValid;
	}

	/**
	 * An out-of-range type falls back to the GPS slot, so getLastLocation(5) returns
	 * lastLocation[TYPE_GPS].
	 */
	public Location getLastLocation(int locationType) {
		if (locationType >= 0 && locationType < TYPE_COUNT) {
			return lastLocation[locationType];
		} else {
			return lastLocation[TYPE_GPS];
		}
	}

	/**
	 * Returns the first non-null slot in GPS, network, cell order, whatever its age.
	 */
	public Location getLastLocation() {
		if (lastLocation[TYPE_GPS] != null) {
			return lastLocation[TYPE_GPS];
		} else if (lastLocation[TYPE_NETWORK] != null) {
			return lastLocation[TYPE_NETWORK];
		} else if (lastLocation[TYPE_CELL_ID] != null) {
			return lastLocation[TYPE_CELL_ID];
		}
		return null;
	}
	
	public boolean isRunning(){
		
		return running;
	}

	public void stopServiceAndClear() {

		stopService();

		// 清除数据
		for (int i = 0; i < lastLocation.length; i++) {
			lastLocation[i] = null;
		}

		// Keeps onLocationTimeout from reaching the listener after the service is stopped; once
		// handler and task are nulled below, startService posts no timeout until initService runs
		// again.
		if ((timeOutTask != null) && (timeOutTask.isCanceled() == false) && (handler != null)) {
			handler.removeCallbacks(timeOutTask);
		}
		
		handler = null;
		timeOutTask = null;
	}

	private class LocationListener implements
			android.location.LocationListener {

		int type;

		LocationListener(int type) {
			this.type = type;
		}

		@Override
		public void onLocationChanged(Location location) {

			if (type == TYPE_GPS) {// GPS

				if (location != null) {
					lastLocation[TYPE_GPS] = location;
					onFinalLoactionChanged(location, TYPE_GPS);
				}

			} else if (type == TYPE_NETWORK) {// 网络

				if (location != null) {

					// Clearing a stale GPS slot here lets getLastLocation prefer this network fix
					// over a GPS fix older than two minutes.
					lastLocation[TYPE_NETWORK] = location;

					// gps的优先级高,先判断一下gps的位置是否有效
					if (isValid(lastLocation[TYPE_GPS]) == false) {
						lastLocation[TYPE_GPS] = null;
					}

					onFinalLoactionChanged(location, TYPE_NETWORK);
				}
			} else if (type == TYPE_CELL_ID) {
				//基站定位

				lastLocation[TYPE_CELL_ID] = location;
				// Unlike the other branches there is no null check; doSpecialLocating, the only
				// caller, passes a newly built Location.
				onFinalLoactionChanged(location, TYPE_CELL_ID);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	}

	@Override
	public void onGpsStatusChanged(int event) {
		switch (event) {
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			Location location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				onFinalLoactionChanged(location, TYPE_GPS);
			}
			break;
		case GpsStatus.GPS_EVENT_STARTED:
			break;
		case GpsStatus.GPS_EVENT_STOPPED:
			break;
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			break;
		}
	}

	/**
	 * Example: a GPS fix 30 s old is stored and a network fix arrives, so this returns early, the
	 * listener hears nothing and the timeout stays posted; GPS fixes are never suppressed.
	 */
	public void onFinalLoactionChanged(Location location, int type) {

		if (type == TYPE_NETWORK || type == TYPE_CELL_ID) {
			// 检测gps定位的结果是否有效
			if (isValid(lastLocation[TYPE_GPS])) {
				return;
			}
		}

		if (mGPSListener != null) {
			mGPSListener.onLocateFinish(location);
		}

		if ((timeOutTask != null) && (timeOutTask.isCanceled() == false) && (handler != null)) {
			handler.removeCallbacks(timeOutTask);
		}
	}

	public boolean isGPSEnabled() {
		return locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isNetworkEnabled() {
		return isWIFIEnabled() || isTelephonyEnabled();
	}

	public boolean isTelephonyEnabled() {
		boolean flag = false;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		if (tm != null) {
			if (tm.getNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
				flag = true;
			}
		}

		return flag;
	}

	public boolean isWIFIEnabled() {
		boolean flag = false;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			flag = true;
		}

		return flag;
	}

	/**
	 * Posted as a Runnable on the handler rather than scheduled on a Timer; the lock-guarded flag
	 * records cancel() so callers can skip removing a cancelled task.
	 */
	private class TimeoutTask extends TimerTask {
		boolean isCanceled = false;
		public Object lock = new Object();

		public boolean isCanceled()
		{
			synchronized (lock) {
				return isCanceled;
			}
		}
		
		@Override
		public boolean cancel() {
			synchronized (lock) {
				isCanceled = true;
			}
			
			return super.cancel();
		}

		@Override
		public void run() {
			if (mGPSListener != null) {
				mGPSListener.onLocationTimeout();
			}
		}
	}

	public NTESGpsLocationListener getGPSListener() {
		return mGPSListener;
	}

	public void setGPSListener(NTESGpsLocationListener gpsListener) {
		mGPSListener = gpsListener;
	}

	/**
	 * Only one listener is held and setGPSListener replaces it; while it is null, fixes and
	 * timeouts go unreported, but a fix still removes the timeout.
	 */
	private NTESGpsLocationListener mGPSListener = null;
	private TimeoutTask timeOutTask;

	private Handler handler;

}
