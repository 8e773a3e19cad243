// Stand-in for the AMap location SDK's com.amap.api.location.core.AMapLocException: the error a
// fix carries, code 0 for none.
package com.amap.api.location.core;

public class AMapLocException extends Exception {
    private final int errorCode;

    public AMapLocException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
