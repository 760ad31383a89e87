/* Stand-in for iFlytek's ResourceUtil: names a resource of the app for an engine's *_res_path. */
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {
    public enum RESOURCE_TYPE { assets }

    /** "assets:" and the asset's path; VoiceWakeuper opens it from the app's assets. */
    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return type + ":" + path;
    }
}
