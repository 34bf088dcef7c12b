// Stand-in for OneSignal (push service, not rebuilt): it keeps the tags sent.
package com.onesignal;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {
    public static final Map<String, String> tags = new HashMap<>();

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }
}
