/*
 * Exposes speech synthesis, dictation and wake-word control to the JS side as one module, handing
 * each call to an Iat, Ivw or Tts helper kept in a field. init should run first: it registers the
 * app id with the speech SDK and stores it so createIvw can find the wake resource. Each create
 * method builds its helper with the host context, and later calls such as voiceToText or
 * textToVoice dereference that helper, so each needs its matching create call first. When a helper
 * asks for runtime permissions, the answer comes back to this module's onRequestPermissionsResult,
 * which resumes the pending action by request code.
 */
package com.fentero.xf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.fentero.xf.actions.Iat;
import com.fentero.xf.actions.Ivw;
import com.fentero.xf.actions.Tts;
import com.fentero.xf.utils.LogUtils;
import com.iflytek.cloud.SpeechUtility;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class SRModule extends UniModule {
    Tts mTts;
    Iat mIat;
    Ivw mIvw;
    /**
     * Empty until init runs; createIvw passes it on to build the wake resource name
     * ivw/<appId>.jet.
     */
    String appId = "";

    @UniJSMethod
    public void init(String appId) {
        LogUtils.e("appId = " + appId);
        this.appId = appId;
        // Registers the app id with the speech SDK so the recognizer, synthesizer and wakeuper
        // created later can be initialized against it.
        SpeechUtility.createUtility(mUniSDKInstance.getContext(), "appid=" + appId);
    }

    @UniJSMethod
    public void createTts(UniJSCallback jsCallback) {
        // A new Tts is built on every call, so settings made on the previous one, such as the
        // speaker, start over at their defaults.
        mTts = new Tts();
        mTts.createTts(mUniSDKInstance.getContext(), jsCallback);
    }

    @UniJSMethod
    public void createIat(UniJSCallback jsCallback) {
        // Likewise a fresh Iat resets language, vad_bos and vad_eos to their defaults, so
        // setLanguage and setVadBos/setVadEos belong after this call.
        mIat = new Iat();
        mIat.createIat(mUniSDKInstance.getContext(), jsCallback);
    }

    @UniJSMethod
    public void createIvw(UniJSCallback jsCallback) {
        // Keeps the helper that setWakeUpNetMode made, so its mode reaches the engine.
        if (mIvw == null) {
            mIvw = new Ivw();
        }
        mIvw.createIvw(mUniSDKInstance.getContext(), this.appId, jsCallback);
    }

    @UniJSMethod
    public void voiceToText(UniJSCallback callback) {
        mIat.voiceToText(callback);
    }

    @UniJSMethod
    public void stopListening() {
        mIat.stopListening();
    }

    @UniJSMethod
    public void stopWakeUp() {
        mIvw.stopWakeUp();
    }

    @UniJSMethod
    public void textToVoice(String text, UniJSCallback callback) {
        mTts.textToVoice(text, callback);
    }

    @UniJSMethod
    public void startWakeUp(UniJSCallback callback) {
        mIvw.startWakeUp(callback);
    }

    @UniJSMethod
    public void setLanguage(String language) {
        mIat.setLanguage(language);
    }

    @UniJSMethod
    public void stopSpeaking() {

        mTts.stopSpeaking();
    }

    @UniJSMethod
    public void pauseSpeaking() {
        mTts.pauseSpeaking();
    }


    @UniJSMethod
    public void resumeSpeaking() {
        mTts.resumeSpeaking();
    }


    @UniJSMethod
    public void setVadBos(int vad_bos) {
        mIat.setVadBos(vad_bos);
    }

    @UniJSMethod
    public void setVadEos(int vad_eos) {
        mIat.setVadEos(vad_eos);
    }

    @UniJSMethod
    public void setWakeUpNetMode(int wakeUpNetMode) {
        // Creates the helper if needed so the mode can be set before createIvw; the stored value
        // is applied when createIvw builds the engine.
        if (mIvw == null) {
            mIvw = new Ivw();
        }
        mIvw.setWakeUpNetMode(wakeUpNetMode);
    }

    @UniJSMethod
    public void setSpeaker(String speaker) {
        mTts.setSpeaker(speaker);
    }

    @UniJSMethod
    public void getTtsPath(UniJSCallback jsCallback) {
        // Same path that Tts.setParams gives the engine as tts_audio_path, so the JS side can
        // locate the last synthesized file.
        jsCallback.invoke(mUniSDKInstance.getContext().getExternalFilesDir("msc").getAbsolutePath() + "/tts.wav");
    }

    @UniJSMethod
    public void getIatPath(UniJSCallback jsCallback) {
        jsCallback.invoke(mUniSDKInstance.getContext().getExternalFilesDir("msc").getAbsolutePath() + "/iat.wav");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                return;
            }
            // text to voice (1001) only needs storage access
            if (requestCode != 1001
                    && ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
            ) {
                return;
            }
        }
        // Resumes the blocked action; the codes match Tts.textToVoice (1001), Iat.voiceToText
        // (1002) and Ivw.startWakeUp (1004), and these parameterless overloads reuse the callback
        // and text stored before the request.
        switch (requestCode) {
            case 1001:
                mTts.textToVoice();
                break;
            case 1002:
                mIat.voiceToText();
                break;
            case 1004:
                mIvw.startWakeUp();
                break;

            default:
                break;

        }


    }

    @UniJSMethod
    public void destroy() {
        // Null checks let destroy run when only some of the helpers were created.
        if (mTts != null) {
            mTts.destroy();
        }
        if (mIat != null) {
            mIat.destroy();
        }
        if (mIvw != null) {
            mIvw.destroy();
        }
    }
}
