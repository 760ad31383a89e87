/*
 * Runs cloud speech synthesis: createTts builds the synthesizer, textToVoice(text, callback)
 * stores both and checks storage permission, and the parameterless textToVoice applies parameters
 * and starts speaking. Playback and buffering events from synthesizerListener go to the stored
 * callback as JSON under codes 1001 to 1006, or 1010 on failure. The speaker is kept in a field
 * and reaches the engine only in setParams, so setSpeaker takes effect at the next textToVoice.
 * Without storage permission the start is deferred to the module's permission handler under
 * request code 1001, which reuses the stored text.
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
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class Tts extends UniModule {
    UniJSCallback jsCallback;
    String text;
    SpeechSynthesizer mTts;
    /**
     * Default voice, replaced by setSpeaker and sent as voice_name.
     */
    String speaker = "xiaoyan";
    Context context;

    //合成监听器
    SynthesizerListener synthesizerListener = new SynthesizerListener() {

        //开始播放
        public void onSpeakBegin() {
            jsCallback.invokeAndKeepAlive(JsonParser.toJson(1001));
        }

        //暂停播放
        public void onSpeakPaused() {
            jsCallback.invokeAndKeepAlive(JsonParser.toJson(1002));
        }

        //继续播放
        public void onSpeakResumed() {
            jsCallback.invokeAndKeepAlive(JsonParser.toJson(1003));
        }

        //合成进度
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

            // Sends the buffered text range as "begin,end"; percent is not forwarded.
            jsCallback.invokeAndKeepAlive(JsonParser.toJson(1004, beginPos + "," + endPos));
        }

        //播放进度
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // Same "begin,end" format as buffering, under 1005.
            jsCallback.invokeAndKeepAlive(JsonParser.toJson(1005, beginPos + "," + endPos));
            LogUtils.e("onSpeakProgress：" + JsonParser.toJson(1005, beginPos + "," + endPos));
        }

        //会话结束回调接口，没有错误时 error为null
        public void onCompleted(SpeechError error) {
            // A null error and error code 0 both count as success (1006); anything else is sent as
            // 1010 with "code-description".
            if (error == null || error.getErrorCode() == 0) {
                jsCallback.invokeAndKeepAlive(JsonParser.toJson(1006));
            } else {
                jsCallback.invokeAndKeepAlive(JsonParser.toJson(1010, error.getErrorCode() + "-" + error.getErrorDescription()));
            }
        }

        //扩展用接口
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    private void setParams() {

        // 清空参数
        mTts.setParameter("params", null);
        //设置使用云端引擎
        mTts.setParameter("engine_type", "cloud");
        mTts.setParameter("tts_data_notify", "1");
        //设置发音人
        mTts.setParameter("voice_name", speaker);
        // 设置合成语速
        mTts.setParameter("speed", "50");
        // 设置合成音调
        mTts.setParameter("pitch", "50");
        // 设置合成音量
        mTts.setParameter("volume", "50");
        // 设置播放器音频流类型
        mTts.setParameter("stream_type", "3");
        // 设置播放合成音频时不打断音乐播放
        mTts.setParameter("request_audio_focus", "false");


        //设置音频文件格式
        mTts.setParameter("audio_format", "wav");
        //设置音频保存路径
        mTts.setParameter("tts_audio_path",
                context.getExternalFilesDir("msc").getAbsolutePath() + "/tts.wav");

    }

    public void createTts(Context context, UniJSCallback jsCallback) {
        LogUtils.e("createTts>>");
        this.context = context;
        // Unlike Iat and Ivw, the init code is sent with invokeAndKeepAlive.
        mTts = SpeechSynthesizer.createSynthesizer(context,
                code -> jsCallback.invokeAndKeepAlive(JsonParser.toJson(code)));
    }

    public void destroy() {
        if (mTts != null) {
            // Stops playback before release; setting the field to null makes repeated destroy
            // calls do nothing.
            mTts.stopSpeaking();
            //退出时释放连接
            mTts.destroy();
            mTts = null;
        }
    }

    public void pauseSpeaking() {
        mTts.pauseSpeaking();
    }

    public void resumeSpeaking() {
        mTts.resumeSpeaking();
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void stopSpeaking() {
        mTts.stopSpeaking();
        // Sends 1007 on the callback stored by the last textToVoice call.
        jsCallback.invokeAndKeepAlive(JsonParser.toJson(1007));
    }

    /**
     * 语音合成
     */
    public void textToVoice() {
        // Parameters are applied again on every call so a changed speaker is used; text is the
        // value stored by textToVoice(text, callback).
        setParams();
        mTts.startSpeaking(text, synthesizerListener);
    }

    public void textToVoice(String text, UniJSCallback jsCallback) {
        this.text = text;
        this.jsCallback = jsCallback;
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The cast needs an Activity context; the permission handler calls textToVoice() for
            // code 1001.
            ActivityCompat.requestPermissions((Activity) context, permissions, 1001);
            return;
        }
        textToVoice();
    }

}
