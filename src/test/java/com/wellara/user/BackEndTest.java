package com.wellara.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.async_http.AbstractRequester;
import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.wellara.user.requests.GetSMSUserVerifyCodeRequest;
import com.wellara.user.requests.RegisterUserRequest;
import com.wellara.user.requests.WellaRaUserRequestData;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Starts the back end's stand-in on a free port of 127.0.0.1 and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackEndTest {
	private static final AtomicInteger phones = new AtomicInteger(100);
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(0);
		server.start();
		WellaRaUserRequestData.URL_BASE = "http://127.0.0.1:" + server.port() + "/zhixinhua/";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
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

	protected static String newPhone() {
		return "1380000" + String.format("%04d", phones.incrementAndGet());
	}

	/** The code in the last SMS the stand-in sent to this phone. */
	protected String smsCode(String phone) {
		Matcher m = Pattern.compile("\\d{6}").matcher(server.lastSms(phone));
		assertTrue(m.find());
		return m.group();
	}

	/** Registers a user through the requests, and returns its reply. */
	protected RegisterUserRequest.RegisterUserResponse register(String phone, String password) {
		send(new GetSMSUserVerifyCodeRequest(phone, "21421"));
		return (RegisterUserRequest.RegisterUserResponse) send(
				new RegisterUserRequest(phone, smsCode(phone), password, "小明")).getData();
	}
}
