/*
 * Holds app-wide constants: log tag, text encoding, API base URL and JSON query suffix, HTTP
 * connect and read timeouts of 60 seconds each in milliseconds, photo size, API result codes and
 * an intent extra key.
 */
package com.raltalia.landlord;

public class BaseConfig {

    public static final String TAG = "MAYI_LANDLORD";

    public static final String ENCODING = "UTF-8";

    public static final String BASE_URL_TEST = "http://api.landlord.example/api/v1/";

    public static final String COMMON_JSON = ".json?";

    public static final int HTTP_TIMEOUT_CONNECTION = 60 * 1000;

    public static final int HTTP_TIMEOUT_READ = 60 * 1000;

    public static final int PHOTO_SIZE = 720;

    public static final int API_CODE_SUCCEED = 1;

    public static final int API_CODE_FAILED = 0;

    public static final String EXTRA_PARAM_USERNAME = "EXTRA_USERNAME";

}
