/*
 * Checks that a model still delivers a load started after a cancelled one. A local TestServer
 * answers every path with {"name":"a"}. NameModel requests "names", counts its finishes and keeps
 * the names its handler extracts. The test waits on the main looper through TestServer.idleUntil.
 */
package com.raltalia.common.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltalia.common.BaseApplication;
import com.raltalia.common.TestServer;
import com.raltalia.common.network.BaseRequestFactory;
import com.raltalia.common.network.HttpRequest;
import com.raltalia.landlord.AppTestRunner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class HttpRequestModelTest {
	private TestServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Counts didFinishLoad calls and keeps what reaches didDataChanged, then calls super so the
	 * base model behaves as usual.
	 */
	private static class NameModel extends HttpRequestModel<String> {
		String[] names;
		int finished;

		@Override
		public void loadData() {
			super.loadData();
			HttpRequest request = BaseRequestFactory.createRequest("names", "GET", null);
			setHttpRequest(request);
			request.start(BaseApplication.getInstance().getHttpEngine());
		}

		@Override
		protected String[] handleLoadedData(JSONObject jsonResult, boolean isLoadMore) {
			// The body {"name":"a"} becomes the one-element array ["a"].
			return new String[] { jsonResult.optString("name") };
		}

		@Override
		protected void didFinishLoad() {
			finished++;
			super.didFinishLoad();
		}

		@Override
		protected void didDataChanged(String[] objects) {
			names = objects;
			super.didDataChanged(objects);
		}
	}

	@Test
	public void loadAfterCancelledLoadStillDelivers() throws Exception {
		server = new TestServer("{\"name\":\"a\"}");
		NameModel model = new NameModel();
		model.loadData();
		// The first load must finish before the load, cancel, load sequence, so the count starts
		// from 1.
		assertTrue(TestServer.idleUntil(() -> model.finished == 1));

		model.loadData();
		model.cancelLoad();
		model.loadData();
		// Expects exactly one more finish, from the load after the cancel, and its data in names.
		assertTrue("no load delivered after a cancel", TestServer.idleUntil(() -> model.finished == 2));
		assertFalse(model.isLoadingData());
		assertArrayEquals(new String[] { "a" }, model.names);
	}
}
