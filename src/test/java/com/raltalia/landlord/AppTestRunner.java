package com.raltalia.landlord;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all 15 still carries ~20 legacy org.apache.http classes (conn.ssl.*, params.*, ...),
 * and Robolectric's sandbox prefers android-all's bytes over the class path. httpclient 4.5
 * then fails (e.g. NoSuchFieldError AllowAllHostnameVerifier.INSTANCE). Load org.apache.http.*
 * from the normal class path instead, where httpclient/httpcore come first. The server stand-in
 * (package apistub) runs outside the sandbox too, as a server on this machine would.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("apistub.")
                .build();
    }
}
