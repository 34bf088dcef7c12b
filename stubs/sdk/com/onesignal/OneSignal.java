// Stand-in for OneSignal (push service, not rebuilt): it sends and keeps nothing.
package com.onesignal;

public class OneSignal {
    public static void sendTag(String key, String value) {
    }
}
