package standin;

import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * What Robolectric, standing in for the Android device, leaves out: past release 30 it refuses
 * every GpsStatus listener, while a device refuses them only to apps that target a later release
 * than 30 and keeps taking them from older ones.
 */
@Implements(LocationManager.class)
public class OldTargetGpsStatus extends ShadowLocationManager {

	private final List<GpsStatus.Listener> listeners = new ArrayList<GpsStatus.Listener>();

	private static boolean oldTarget() {
		return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.R;
	}

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		if (!oldTarget()) {
			return super.addGpsStatusListener(listener);
		}
		listeners.remove(listener);
		return listeners.add(listener);
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		if (!oldTarget()) {
			super.removeGpsStatusListener(listener);
		}
		listeners.remove(listener);
	}

	@Override
	public List<GpsStatus.Listener> getGpsStatusListeners() {
		return oldTarget() ? new ArrayList<GpsStatus.Listener>(listeners) : super.getGpsStatusListeners();
	}
}
