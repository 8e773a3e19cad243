// Stand-in for the Getui push SDK (not on Maven Central): the kinds of event PushManager hands to
// the app's receiver, read from the "action" extra. The values are this stand-in's own.
package com.igexin.sdk;

public class PushConsts {
    /** A transparent message: the extra "payload" (byte[]) holds its content. */
    public static final int GET_MSG_DATA = 1;

    /** The app's client id, the push address of this install: the extra "clientid" (String). */
    public static final int GET_CLIENTID = 2;
}
