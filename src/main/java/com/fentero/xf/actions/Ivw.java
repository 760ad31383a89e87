/*
 * Manages wake-word listening: createIvw builds the wakeuper and applies every parameter,
 * including a wake resource read from assets at ivw/<appId>.jet. startWakeUp(callback) stores the
 * JS callback and checks storage and recording permissions before the parameterless startWakeUp
 * begins listening with the shared mWakeuperListener. Wake results are reduced to score and
 * keyword and sent as 1009, errors as 1010. The net mode can be set before or after createIvw,
 * because it is kept in a field and also pushed to an existing engine.
 */
package com.fentero.xf.actions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fentero.xf.utils.JsonParser;
import com.fentero.xf.utils.LogUtils;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.VoiceWakeuper;
import com.iflytek.cloud.WakeuperListener;
import com.iflytek.cloud.WakeuperResult;
import com.iflytek.cloud.util.ResourceUtil;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;

import org.json.JSONObject;

public class Ivw extends UniModule {
    UniJSCallback jsCallback;
    Context context;
    private String keep_alive = "1";
    // 唤醒对象
    private VoiceWakeuper mIvw;
    /**
     * Holds "0" or "1" only; setWakeUpNetMode ignores any other value.
     */
    private String ivwNetMode = "1";

    /**
     * Every parameter is applied here; setWakeUpNetMode also reaches an engine made earlier.
     */
    public void createIvw(Context context, String appId, UniJSCallback jsCallback) {
        LogUtils.e("createIvw>>");
        this.context = context;
        // The init listener reports the init code once with invoke, apart from the session
        // callback stored by startWakeUp.
        mIvw = VoiceWakeuper.createWakeuper(context, code -> jsCallback.invoke(JsonParser.toJson(code)));
        // 清空参数
        mIvw.setParameter("params", null);
        // 设置唤醒模式
        mIvw.setParameter("sst", "wakeup");
        // 设置持续进行唤醒
        mIvw.setParameter("keep_alive", keep_alive);
        // 设置闭环优化网络模式
        mIvw.setParameter("ivw_net_mode", ivwNetMode);
        // 设置唤醒资源路径
        mIvw.setParameter("ivw_res_path", ResourceUtil.generateResourcePath(context, ResourceUtil.RESOURCE_TYPE.assets, "ivw/" + appId + ".jet"));
        // 设置唤醒录音保存路径
        mIvw.setParameter("ivw_audio_path", context.getExternalFilesDir("msc").getAbsolutePath() + "/ivw.wav");
        mIvw.setParameter("audio_format", "wav");
    }

    public void destroy() {
        if (mIvw != null) {
            mIvw.stopListening();
            mIvw.destroy();
            mIvw = null;
        }
    }

    public void setWakeUpNetMode(int wakeUpNetMode) {
        // Example: 2 is ignored, and the current mode (default 1) is re-applied below when an
        // engine exists.
        if (wakeUpNetMode == 0 || wakeUpNetMode == 1) {
            ivwNetMode = "" + wakeUpNetMode;
        }
        if (mIvw != null) {
            mIvw.setParameter("ivw_net_mode", ivwNetMode);
        }
    }

    /**
     * 唤醒监听器。
     */
    private WakeuperListener mWakeuperListener = new WakeuperListener() {

        @Override
        public void onResult(WakeuperResult result) {
            try {
                String text = result.getResultString();
                LogUtils.e("result = " + text);

                // A missing score or keyword becomes an empty string through optString rather than
                // failing the parse.
                JSONObject object = new JSONObject(text);
                HashMap<String, String> resultMap = new HashMap<>();
                resultMap.put("score", object.optString("score"));
                resultMap.put("keyword", object.optString("keyword"));
                jsCallback.invokeAndKeepAlive(JsonParser.toJson(1009, resultMap));
            } catch (Exception e) {
                jsCallback.invokeAndKeepAlive(JsonParser.toJson(1010, "parse error:" + e.getMessage()));
            }
        }

        @Override
        public void onError(SpeechError error) {

            LogUtils.e("error = " + error.getPlainDescription(true));
            jsCallback.invokeAndKeepAlive(JsonParser.toJson(1010, error.getPlainDescription(true) + ""));
        }

        @Override
        public void onBeginOfSpeech() {
            LogUtils.e("onBeginOfSpeech");
            jsCallback.invokeAndKeepAlive(JsonParser.toJson(1001));
        }

        @Override
        public void onEvent(int eventType, int isLast, int arg2, Bundle obj) {
            if (eventType == 21003) {
                obj.getByteArray("data");
            }
        }

        @Override
        public void onVolumeChanged(int volume) {

        }

    };

    public void startWakeUp() {
        LogUtils.e("toWakeUp>>");
        int code;
        String msg;

        // Covers startWakeUp running before createIvw or after destroy: reports 1010 and returns.
        if (mIvw == null) {
            code = 1010;
            msg = "mIvw is null,please try init and create again";
            jsCallback.invokeAndKeepAlive(JsonParser.toJson(code, msg));
            return;
        }
        // A running session is stopped first so startListening begins a fresh one.
        if (mIvw.isListening()) {
            stopWakeUp();
        }
        mIvw.startListening(mWakeuperListener);
        code = 0;
        msg = "success";
        // Code 0 means listening started; wake results then arrive on the same kept-alive
        // callback.
        jsCallback.invokeAndKeepAlive(JsonParser.toJson(code, msg));
    }

    public void startWakeUp(UniJSCallback jsCallback) {
        this.jsCallback = jsCallback;
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO};
        boolean hasPermission = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            ) {
                hasPermission = true;
            } else {
                hasPermission = false;
                break;
            }
        }
        if (!hasPermission) {
            // The cast needs an Activity context; code 1004 routes the deferred start to
            // SRModule.onRequestPermissionsResult.
            ActivityCompat.requestPermissions((Activity) context, permissions, 1004);
            return;
        }

        startWakeUp();
    }

    public void stopWakeUp() {
        // Does nothing when no engine exists, and unlike Iat.stopListening it sends no message to
        // the callback.
        if (mIvw != null) {
            mIvw.stopListening();
        }
    }

}
