/*
 * Three integer codes, 1 to 3, that tell push response kinds apart.
 */
package com.raltalia.landlord.utils;

public class PushUtils {
    public static final int RESPONSE_RECEIVE_ORDER_METHOD = 1;
    public static final int RESPONSE_ORDER_METHOD = 2;
    public static final int RESPONSE_MESSAGE_METHOD = 3;
}
