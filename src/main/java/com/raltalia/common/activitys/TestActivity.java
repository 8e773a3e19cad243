/*
 * Exercises the network layer on creation. It builds a GET request for a room list with paging
 * parameters, attaches a handler that logs start, success and failure, and starts the request on a
 * newly created engine.
 */
package com.raltalia.common.activitys;

import android.app.Activity;
import android.os.Bundle;

import com.raltalia.common.network.BaseRequestFactory;
import com.raltalia.common.network.HttpEngine;
import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.ResponseHandler;
import com.raltalia.common.network.handler.ApiResponseHandler;
import com.raltalia.common.utils.Logger;

import java.util.Hashtable;

public class TestActivity extends Activity {
    private HttpEngine engine;
    private ResponseHandler handler;
    private Logger logger = new Logger(TestActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.engine = new HttpEngine();
        this.handler = new ResponseHandler();
        // Asks for the first page of HOT items: offset 0 and limit 10, so at most ten entries.
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("type", "HOT");
        params.put("limit", 10);
        params.put("offset", 0);
        // The factory combines the endpoint name, the HTTP method and the parameter table into one
        // request object.
        HttpRequest request = BaseRequestFactory.createRequest("roomlist.json", "GET", params);
        request.setResponseHandler(new ApiResponseHandler() {
            @Override
            public void onStart() {
                TestActivity.this.logger.i("onStart");
            }

            @Override
            public void onSuccess(Object data) {
                TestActivity.this.logger.i("onSuccess:" + data.toString());
            }

            @Override
            public void onFailure(Exception e) {
                TestActivity.this.logger.i("onFailure:" + e.toString());
            }
        });
        // The handler is attached before the request is started on the engine kept in this
        // activity's field.
        request.start(this.engine);
    }
}
