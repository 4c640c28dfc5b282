/*
 * Exercises the account requests against the test back end, and the HTTP engine's failure
 * handling. Login must succeed only with the right password and must accept the user number in
 * place of the phone. Registration must check the SMS code and block a second code request for a
 * phone already registered. An unreachable server must give status 5000 and a non-200 answer
 * status 5002. Repeated 302 answers must each fail.
 */
package com.wellara.user.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.common.async_http.BaseResponse;
import com.common.net.HttpEngine;
import com.common.net.HttpRequestData;
import com.common.net.NetworkErrorException;
import com.wellara.user.BackEndTest;
import com.wellara.user.model.User;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountRequestsTest extends BackEndTest {

	@Test
	public void loginGivesTheUserOnlyForTheRightPassword() {
		String phone = newPhone();
		User registered = register(phone, "secret1").getUser();

		BaseResponse ok = send(new LoginUserRequest(phone, "secret1"));
		assertTrue(ok.isSuccess());
		User user = ((LoginUserRequest.LoginUserResponse) ok.getData()).getUser();
		assertEquals(registered.getUserId(), user.getUserId());
		assertEquals(phone, user.getUserName());

		// The user number is the id plus 1000000, and login accepts it as the user name.
		BaseResponse byId = send(new LoginUserRequest("" + (1000000 + user.getUserId()), "secret1"));
		assertEquals(phone, ((LoginUserRequest.LoginUserResponse) byId.getData()).getUser().getUserName());

		BaseResponse wrong = send(new LoginUserRequest(phone, "secret2"));
		assertFalse(wrong.isSuccess());
		assertEquals("用户名或密码错误", wrong.getMsg());
		// A refused login carries only the message and no data.
		assertNull(wrong.getData());
	}

	@Test
	public void registerNeedsTheCodeTheStandInSent() {
		String phone = newPhone();
		assertTrue(send(new GetSMSUserVerifyCodeRequest(phone, "21421")).isSuccess());
		// smsCode reads back the code the back end issued for this phone.
		String code = smsCode(phone);
		// Picks a code sure to differ: 000000, or 111111 when the real code is 000000.
		String wrongCode = code.equals("000000") ? "111111" : "000000";

		BaseResponse refused = send(new RegisterUserRequest(phone, wrongCode, "secret1", "小明"));
		assertFalse(refused.isSuccess());
		assertEquals("验证码错误或已过期", refused.getMsg());

		BaseResponse ok = send(new RegisterUserRequest(phone, code, "secret1", "小明"));
		assertTrue(ok.isSuccess());
		User user = ((RegisterUserRequest.RegisterUserResponse) ok.getData()).getUser();
		assertEquals("小明", user.getNickName());
		assertEquals(phone, user.getUserName());

		// Once registered, the phone can no longer ask for a code.
		BaseResponse again = send(new GetSMSUserVerifyCodeRequest(phone, "21421"));
		assertEquals("该手机号已注册", again.getMsg());
	}

	@Test
	public void noServerGivesNetworkErrorAndANon200Gives5002() throws Exception {
		int closedPort;
		// Binding port 0 gets a free port from the system. Closing the socket leaves nothing
		// listening there, so connecting is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// URL_BASE is static, so every following request in this test goes to that port until it
		// is set again.
		WellaRaUserRequestData.URL_BASE = "http://127.0.0.1:" + closedPort + "/zhixinhua/";
		BaseResponse down = send(new LoginUserRequest(newPhone(), "secret1"));
		assertEquals(5000, down.getStatus());
		assertEquals("网络错误", down.getMsg());

		// The test server is reached, but under a path it does not serve, giving a non-200 answer
		// that maps to 5002.
		WellaRaUserRequestData.URL_BASE = "http://127.0.0.1:" + server.port() + "/elsewhere/";
		BaseResponse notFound = send(new LoginUserRequest(newPhone(), "secret1"));
		assertEquals(5002, notFound.getStatus());
		assertFalse(notFound.isSuccess());
	}

	/** One engine, whose client keeps two connections to a host, is answered 302 again and again: each answer fails at once. */
	@Test
	public void redirectsGiveTheirConnectionsBack() throws Exception {
		HttpServer moved = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path gets a 302 pointing to another path on the same server, so following the
		// redirect only leads to another 302.
		moved.createContext("/", exchange -> {
			byte[] body = "<a href=\"/elsewhere\">Found</a>".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Location", "/elsewhere");
			exchange.sendResponseHeaders(302, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		moved.start();
		String url = "http://127.0.0.1:" + moved.getAddress().getPort() + "/zhixinhua/loginUser.action";
		HttpEngine engine = HttpEngine.create(RuntimeEnvironment.getApplication());
		HttpRequestData data = new HttpRequestData();
		data.setUrl(url);
		int refused = 0;
		// Three rounds of two calls make six requests against two connections per host. Each
		// failure has to free its connection for the next call to get one.
		for (int i = 0; i < 3; i++) {
			try {
				engine.executeHttpRequest(data);
			} catch (NetworkErrorException e) {
				refused++;
			}
			try {
				engine.executeHttpRequestGet(url);
			} catch (NetworkErrorException e) {
				refused++;
			}
		}
		moved.stop(0);
		assertEquals(6, refused);
	}
}
