/*
 * Hands out increasing message ids, starting from the clock's millisecond count when the class
 * loads.
 */
package com.raltalia.landlord.utils;

import java.util.Date;

public class MessageIdGenerator {

    private static long lastMessageId = new Date().getTime();

    public static long generateNewMessageId() {
        return lastMessageId++;
    }
}
