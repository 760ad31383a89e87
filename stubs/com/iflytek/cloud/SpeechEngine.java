/*
 * Stand-in only, no part of iFlytek's SDK: what the stand-in engines share: their init code,
 * settings, steps on the main looper and the silent WAV they record.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

abstract class SpeechEngine {
    static final int NO_APPID = 20001;
    static final int WRITE_FAILED = 20002;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    Context context;

    static <T extends SpeechEngine> T create(T engine, Context context, InitListener listener) {
        engine.context = context;
        listener.onInit(TextUtils.isEmpty(SpeechUtility.appId(context)) ? NO_APPID : 0);
        return engine;
    }

    /** ("params", null) clears every setting. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key)) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    String getParameter(String key) {
        return params.get(key);
    }

    long millis(String key, long byDefault) {
        return params.containsKey(key) ? Long.parseLong(params.get(key)) : byDefault;
    }

    void after(long millis, Runnable step) {
        handler.postDelayed(step, this, millis);
    }

    void cancel() {
        handler.removeCallbacksAndMessages(this);
    }

    public void destroy() {
        cancel();
    }

    /** Writes millis of 16 kHz 16-bit mono silence to the file the key names, if set. */
    SpeechError writeWav(String key, long millis) {
        String path = getParameter(key);
        if (path == null) {
            return null;
        }
        // The WAV holds zeros only, unlike the SDK, which saves real audio; 32 bytes per
        // millisecond is 16000 samples of 2 bytes each.
        int size = (int) millis * 32;
        ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
            return null;
        } catch (IOException e) {
            return new SpeechError(WRITE_FAILED, "cannot write " + path);
        }
    }
}
