/*
 * Runs cloud dictation: createIat builds the recognizer, voiceToText(callback) stores the JS
 * callback and checks storage and recording permissions, and the parameterless voiceToText applies
 * parameters and starts listening. Listener events go to the stored callback as JSON with numeric
 * codes, kept alive so one callback receives the whole session. Language and the two silence
 * timeouts sit in fields and reach the engine only through setParams at the start of each session.
 * If a permission is missing, the start is deferred to the module's permission handler under
 * request code 1002.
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
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class Iat extends UniModule {
    private SpeechRecognizer mIat;
    /**
     * Milliseconds of leading silence before the session times out; only values from 1000 to 10000
     * replace it.
     */
    int vad_bos = 4000;
    /**
     * Trailing silence in milliseconds that ends input; same range check as vad_bos.
     */
    int vad_eos = 1000;
    UniJSCallback jsCallback;
    Context context;
    private String language = "zh_cn";
    private String resultType = "json";
    /**
     * Text gathered in the current session; voiceToText clears it before listening.
     */
    String resultString = "";

    public void createIat(Context context,  UniJSCallback jsCallback) {
        LogUtils.e("createIat>>");
        this.context = context;
        // The init listener reports the engine's init code once with invoke, separately from the
        // session callback stored later.
        mIat = SpeechRecognizer.createRecognizer(context, code -> jsCallback.invoke(JsonParser.toJson(code)));
    }

    public void destroy() {
        if (mIat != null) {
            // Stops any session before release; nulling the field makes a second destroy do
            // nothing.
            mIat.stopListening();
            mIat.destroy();
            mIat = null;
        }
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setParams() {
        // 清空参数
        mIat.setParameter("params", null);
        // 设置听写引擎为云端听写
        mIat.setParameter("engine_type", "cloud");
        // 设置返回结果的数据格式
        mIat.setParameter("result_type", resultType);
        // 设置听写语种
        mIat.setParameter("language", language);
        // 设置方言
        mIat.setParameter("accent", "mandarin");
        // Takes audio focus while recording, whereas Tts sets this to false so music keeps
        // playing.
        mIat.setParameter("request_audio_focus", "true");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", vad_bos + "");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入
        mIat.setParameter("vad_eos", vad_eos + "");
        LogUtils.e("vad_bos>>" + vad_bos + ",vad_eos>>" + vad_eos);

        // 设置标点，设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", "1");

        // 设置音频编码格式
        mIat.setParameter("audio_format", "wav");

        // 设置音频保存路径
        mIat.setParameter("asr_audio_path",
                context.getExternalFilesDir("msc").getAbsolutePath() + "/iat.wav");
    }

    // 取值范围{1000～10000}
    public void setVadBos(int vad_bos) {
        // Out-of-range values are ignored and the previous value stays; for example 500 leaves
        // 4000 in place.
        if (vad_bos >= 1000 && vad_bos <= 10000) {
            this.vad_bos = vad_bos;
        }
    }

    // 取值范围{1000～10000}
    public void setVadEos(int vad_eos) {
        if (vad_eos >= 1000 && vad_eos <= 10000) {
            this.vad_eos = vad_eos;
        }
    }

    @UniJSMethod
    public void stopListening() {
        mIat.stopListening();
        // Reports 1007 right after stopping, on the callback stored by voiceToText(callback).
        jsCallback.invokeAndKeepAlive(JsonParser.toJson(1007));
    }

    public void voiceToText() {
        // Cleared before setParams so text from an earlier session does not prefix this one.
        resultString = "";
        setParams();
        mIat.startListening(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] data) {
                // Volume events arrive repeatedly while recording; each is sent as 1008 with the
                // level as a string.
                jsCallback.invokeAndKeepAlive(JsonParser.toJson(1008, String.valueOf(volume)));
            }

            //开始录音
            @Override
            public void onBeginOfSpeech() {
                LogUtils.e("onBeginOfSpeech>>");
                jsCallback.invokeAndKeepAlive(JsonParser.toJson(1001));
            }

            //录音结束
            @Override
            public void onEndOfSpeech() {
                LogUtils.e("onEndOfSpeech>>");
                jsCallback.invokeAndKeepAlive(JsonParser.toJson(1006));
            }

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                try {

                    // Extracts the words from the result JSON; the same string is parsed again
                    // below only to read sn.
                    String text = JsonParser.parseIatResult(recognizerResult.getResultString());

                    // 读取json结果中的sn字段
                    JSONObject resultJson = new JSONObject(recognizerResult.getResultString());
                    String sn = resultJson.optString("sn");

                    // The map holds just this result's entry keyed by sn, so the buffer built from
                    // it equals text.
                    HashMap<String, String> iatResults = new LinkedHashMap<String, String>();
                    // 用HashMap存储听写结果
                    iatResults.put(sn, text);

                    StringBuffer resultBuffer = new StringBuffer();
                    for (String key : iatResults.keySet()) {
                        resultBuffer.append(iatResults.get(key));
                    }

                    // Accumulates across results within one session. For example, "你好" then "世界"
                    // sends "你好世界" in the second 1009. isLast is forwarded unchanged.
                    resultString += resultBuffer.toString();
                    LogUtils.e("resultString：" + resultString);
                    jsCallback.invokeAndKeepAlive(JsonParser.toJson(1009, resultString, isLast));

                } catch (Exception e) {
                    // A parse failure is reported as 1010 with the exception message, the same
                    // code onError uses.
                    LogUtils.e("Exception>>");
                    e.printStackTrace();
                    //解析错误
                    jsCallback.invokeAndKeepAlive(JsonParser.toJson(1010, e.getMessage()));
                }
            }

            @Override
            public void onError(SpeechError e) {
                // 获取错误码描述
                LogUtils.e("onError>>" + e.getErrorCode() + "-" + e.getErrorDescription());

                // Errors are sent as 1010 with "code-description"; nothing restarts the session.
                jsCallback.invokeAndKeepAlive(JsonParser.toJson(1010, e.getErrorCode() + "-" + e.getErrorDescription()));
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

            }
        });
    }

    @UniJSMethod
    public void voiceToText(UniJSCallback jsCallback) {
        LogUtils.e("voiceToText>>");
        this.jsCallback = jsCallback;
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO};
        // The loop breaks at the first denial, so the flag ends true only when both permissions
        // are granted.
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
            // The cast needs context to be an Activity; the grant arrives in
            // SRModule.onRequestPermissionsResult, which calls voiceToText() for code 1002.
            ActivityCompat.requestPermissions((Activity) context, permissions, 1002);
            return;
        }

        voiceToText();
    }
}
