package com.fentero.xf.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Builds the JSON text that every callback carries, {"code":N} with an optional "msg" and
 * "isLast", and reads dictation results.
 */
public class JsonParser {

    public static String toJson(int code) {
        return toJson(code, null);
    }

    public static String toJson(int code, Object msg) {
        return json(code, msg, null);
    }

    public static String toJson(int code, String msg, boolean isLast) {
        return json(code, msg, isLast);
    }

    /**
     * A Map msg becomes a JSON object; a null msg or isLast is left out.
     */
    private static String json(int code, Object msg, Boolean isLast) {
        try {
            return new JSONObject().put("code", code)
                    .put("msg", msg instanceof Map ? new JSONObject((Map<?, ?>) msg) : msg)
                    .put("isLast", isLast).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The text of one dictation result: the first candidate word of each "ws" entry, in order.
     */
    public static String parseIatResult(String json) throws JSONException {
        StringBuilder text = new StringBuilder();
        JSONArray words = new JSONObject(json).getJSONArray("ws");
        for (int i = 0; i < words.length(); i++) {
            text.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
        }
        return text.toString();
    }
}
