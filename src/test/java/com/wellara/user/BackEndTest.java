package com.wellara.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.async_http.AbstractRequester;
import com.common.async_http.AsyncTaskEx;
import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.common.json.GlobalGSon;
import com.common.perference.BasePerference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellara.user.model.User;
import com.wellara.user.requests.GetSMSUserVerifyCodeRequest;
import com.wellara.user.requests.LoginUserRequest;
import com.wellara.user.requests.RegisterUserRequest;
import com.wellara.user.requests.WellaRaUserRequestData;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Starts the back end's stand-in on a free port of 127.0.0.1 and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackEndTest {
	private static final AtomicInteger phones = new AtomicInteger(100);
	protected StandInServer server;
	private static final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(0);
		server.start();
		WellaRaUserRequestData.URL_BASE = "http://127.0.0.1:" + server.port() + "/zhixinhua/";
	}

	/**
	 * Lets the screens' last requests and pictures finish, closes the screens as a user leaving
	 * them would (their countdown timers end), then stops the stand-in.
	 */
	@After
	public void stopServer() throws Exception {
		List<ThreadPoolExecutor> pools = new ArrayList<>();
		pools.add((ThreadPoolExecutor) field(AsyncTaskEx.class, null, "sDefaultExecutor"));
		Object engine = field(ImageLoader.class, ImageLoader.getInstance(), "engine");
		for (String name : new String[] {"taskDistributor", "taskExecutor", "taskExecutorForCachedImages"}) {
			Object pool = engine == null ? null : field(engine.getClass(), engine, name);
			if (pool instanceof ThreadPoolExecutor) {
				pools.add((ThreadPoolExecutor) pool);
			}
		}
		BooleanSupplier quiet = () -> pools.stream().allMatch(p -> p.getActiveCount() == 0 && p.getQueue().isEmpty());
		settle(quiet);
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		screens.clear();
		settle(quiet);
		server.stop();
	}

	/**
	 * Runs the main looper until nothing is under way at two checks in a row: a task just taken
	 * from a queue is neither queued nor active for a moment, and a finished one may start another.
	 */
	private static void settle(BooleanSupplier quiet) throws InterruptedException {
		int calm = 0;
		for (int i = 0; i < 400 && calm < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			Thread.sleep(10);
			calm = quiet.getAsBoolean() ? calm + 1 : 0;
		}
		assertTrue("timed out", calm == 2);
	}

	private static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Runs the main looper, its clock going with time, until the condition holds (ten seconds at most). */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Starts the request as the screens do and waits for its listener. */
	protected static BaseResponse send(AbstractRequester request) {
		final BaseResponse[] reply = new BaseResponse[1];
		request.StartRequest(new IResponseListener() {
			@Override
			public void onRequestComplete(BaseResponse response) {
				reply[0] = response;
			}
		});
		waitFor(() -> reply[0] != null);
		return reply[0];
	}

	/** Starts the activity as Android would, with the intent a screen made for it. */
	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return open(type, intent).get();
	}

	/** Starts the activity as start does, giving the controller that pauses and resumes it. */
	protected static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** Starts the activity that the screen asked for last. */
	protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
		return openNext(from, type).get();
	}

	/** Starts the activity that the screen asked for last, giving its controller. */
	protected static <T extends Activity> ActivityController<T> openNext(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The shown TextView under view with this text, or null. */
	protected static View withText(View view, String shown) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(shown)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), shown);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first view under view, itself included, that match accepts, or null. */
	protected static View find(View view, Predicate<View> match) {
		if (match.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The message of the app's own dialog (layout dialog or dialogd) shown last. */
	protected static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtchgedpay)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the screen shows this toast. */
	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	protected static String newPhone() {
		return "1380000" + String.format("%04d", phones.incrementAndGet());
	}

	/** The code in the last SMS the stand-in sent to this phone. */
	protected String smsCode(String phone) {
		Matcher m = Pattern.compile("\\d{6}").matcher(server.lastSms(phone));
		assertTrue(m.find());
		return m.group();
	}

	/**
	 * Registers a new user and logs it in as LoginActivity does: AppContext.user and the saved
	 * "user".
	 */
	protected User loginNewUser() {
		String phone = newPhone();
		register(phone, "secret1");
		User user = ((LoginUserRequest.LoginUserResponse) send(new LoginUserRequest(phone, "secret1")).getData()).getUser();
		AppContext.user = user;
		BasePerference.getInstance().save("user", GlobalGSon.getInstance().toJson(user));
		return user;
	}

	/** Registers a user through the requests, and returns its reply. */
	protected RegisterUserRequest.RegisterUserResponse register(String phone, String password) {
		send(new GetSMSUserVerifyCodeRequest(phone, "21421"));
		return (RegisterUserRequest.RegisterUserResponse) send(
				new RegisterUserRequest(phone, smsCode(phone), password, "小明")).getData();
	}
}
