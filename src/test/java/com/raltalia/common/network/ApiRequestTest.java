/*
 * Sends requests built by BaseRequestFactory to the local TestServer. A data body reaches
 * onSuccess, an error body becomes an ApiErrorException, and a refused connection becomes a
 * ConnectionException. The helper run records onStart and the outcome in events and waits until
 * both are there.
 */
package com.raltalia.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltalia.common.BaseApplication;
import com.raltalia.common.TestServer;
import com.raltalia.common.network.exception.ApiErrorException;
import com.raltalia.common.network.exception.ConnectionException;
import com.raltalia.common.network.handler.ApiResponseHandler;
import com.raltalia.landlord.AppTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ApiRequestTest {
	private TestServer server;
	/**
	 * JUnit 4 makes a new instance for each test, so this list starts empty in every test.
	 */
	private final List<Object> events = new ArrayList<>();

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		// Cleared again here because the refused-connection test sets the property without a
		// TestServer.
		System.clearProperty("api.base.url");
	}

	/**
	 * Starts the call and returns what reached onSuccess or onFailure, after checking onStart came
	 * first.
	 */
	private Object run(String api, String method) throws Exception {
		Map<String, Object> args = new HashMap<>();
		// A space, an ampersand and non-ASCII text are used so that wrong encoding would split or
		// garble the parameter when the server decodes it.
		args.put("name", "张 三&");
		HttpRequest request = BaseRequestFactory.createRequest(api, method, args);
		request.setResponseHandler(new ApiResponseHandler() {
			@Override
			public void onStart() {
				events.add("start");
			}

			@Override
			public void onSuccess(Object content) {
				events.add(content);
			}

			@Override
			public void onFailure(Exception error) {
				events.add(error);
			}
		});
		request.start(BaseApplication.getInstance().getHttpEngine());
		// Two events are expected: "start" and then the single success or failure.
		assertTrue("no result", TestServer.idleUntil(() -> events.size() == 2));
		assertEquals("start", events.get(0));
		return events.get(1);
	}

	@Test
	public void getDeliversDataAndSendsDecodableParams() throws Exception {
		server = new TestServer("{\"data\":{\"rooms\":[1,2]}}");
		Object result = run("rooms", "GET");
		assertEquals("[1,2]", ((JSONObject) result).getJSONObject("data").getJSONArray("rooms").toString());
		// The server decodes the request's parameters, and the "args" parameter holds the
		// arguments as JSON, so the name must come back unchanged.
		assertEquals("张 三&", new JSONObject(server.lastParams.get("/rooms").get("args")).getString("name"));
		// The client_info parameter is expected to carry the app version and package name.
		JSONObject clientInfo = new JSONObject(server.lastParams.get("/rooms").get("client_info"));
		assertEquals("1.0.0", clientInfo.getString("version"));
		assertEquals(BaseApplication.getContext().getPackageName(), clientInfo.getString("appIdentifier"));
	}

	@Test
	public void errorBodyGivesApiErrorException() throws Exception {
		server = new TestServer("{\"error\":{\"errorCode\":2600,\"message\":\"登录信息失效\"}}");
		// For a POST, TestServer reads the form body in place of the query, so the args are still
		// recorded under /users.
		ApiErrorException error = (ApiErrorException) run("users", "POST");
		assertEquals(2600, error.getErrorCode());
		assertEquals("登录信息失效", error.getMessage());
		assertEquals("张 三&", new JSONObject(server.lastParams.get("/users").get("args")).getString("name"));
	}

	@Test
	public void refusedConnectionGivesConnectionException() throws Exception {
		int port;
		// Binds a free port and closes it at once, so nothing is listening there when the request
		// connects.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("api.base.url", "http://127.0.0.1:" + port + "/");
		assertTrue(run("rooms", "GET") instanceof ConnectionException);
	}
}
