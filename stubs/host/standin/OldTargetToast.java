package standin;

import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * What Robolectric, standing in for the Android device, leaves out: on a device a text toast of
 * an app that targets a release older than 30 has a view, which ToastInfo reads. Registered in
 * robolectric.properties.
 */
@Implements(Toast.class)
public class OldTargetToast extends ShadowToast {

	@Implementation
	@Override
	protected View getView() {
		View view = super.getView();
		if (view == null && RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R) {
			view = new TextView(RuntimeEnvironment.getApplication());
			setView(view);
		}
		return view;
	}
}
