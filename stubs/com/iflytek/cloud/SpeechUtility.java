/* Stand-in for iFlytek's SpeechUtility: keeps the key=value settings that the app creates it with. */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final Context app;
    private final Map<String, String> settings = new HashMap<>();

    private SpeechUtility(Context app, String params) {
        this.app = app;
        for (String pair : params.split(",")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                settings.put(keyValue[0].trim(), keyValue[1].trim());
            }
        }
    }

    public static SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(context.getApplicationContext(), params);
        return utility;
    }

    /** The appid this app's utility was created with, or null. */
    static String appId(Context context) {
        return utility != null && utility.app == context.getApplicationContext() ? utility.settings.get("appid") : null;
    }
}
