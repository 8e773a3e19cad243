package com.raltalia.landlord;

import apistub.ApiServer;

import org.junit.rules.ExternalResource;

/**
 * The server stand-in for one test: started on a free port with the app's API base URL pointed at
 * it before the test, stopped after.
 */
public class StandInServer extends ExternalResource {
	private ApiServer server;

	@Override
	protected void before() throws Exception {
		server = AppDriver.startServer();
	}

	@Override
	protected void after() {
		server.stop();
	}

	public ApiServer get() {
		return server;
	}
}
