package com.fentero.xf;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.iflytek.cloud.Microphone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.Arrays;

/**
 * The README's start: plays the uni-app host through every feature and prints each callback.
 * mvn -q test -Dtest=HostExample [-DappId=] [-Dtext=] [-Dspeech=] [-Dwake=a|b]
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private Host host;

    @Test
    public void run() throws Exception {
        host = new Host();
        host.print = true;
        SRModule module = host.module;
        System.out.println("-- init codes, before init(appId) and after");
        // This call comes before init, so it prints the not-ready code, which InitTest expects to
        // be 20001.
        module.createTts(host.callback("createTts"));
        module.init(System.getProperty("appId", "xfdemo01"));
        module.createTts(host.callback("createTts"));
        module.createIat(host.callback("createIat"));
        module.setWakeUpNetMode(0);
        module.createIvw(host.callback("createIvw"));

        System.out.println("-- text to speech");
        module.setSpeaker("xiaoyan");
        module.textToVoice(System.getProperty("text", "今天天气很好。我们出去走走吧！"), host.callback("textToVoice"));
        // The Host grants nothing up front, so textToVoice has only raised a request so far;
        // speech starts once grantWhenAsked answers it.
        grantWhenAsked();
        module.getTtsPath(host.callback("getTtsPath"));

        System.out.println("-- dictation");
        // The utterance is queued before voiceToText, so it is waiting when the recogniser starts
        // listening after the grant.
        Microphone.hear(System.getProperty("speech", "今天 天气 很好"));
        module.setVadEos(2000);
        module.voiceToText(host.callback("voiceToText"));
        grantWhenAsked();
        module.getIatPath(host.callback("getIatPath"));

        System.out.println("-- wake word");
        module.startWakeUp(host.callback("startWakeUp"));
        grantWhenAsked();
        // Utterances are split on "|". Each is queued to the microphone and given a second of
        // looper time, so the wake engine reports on one before the next is heard.
        for (String utterance : System.getProperty("wake", "你好小菲 开灯|今天 天气 很好").split("\\|")) {
            System.out.println("heard: " + utterance);
            Microphone.hear(utterance);
            host.run(1000);
        }
        module.stopWakeUp();
        // IatTest and TtsTest show that a second destroy adds no callbacks.
        module.destroy();

        System.out.println("-- WeChat callbacks");
        wechat("com.sl.enduser.wxapi.WXEntryActivity");
        wechat("com.sl.enduser.wxapi.WXPayEntryActivity");
    }

    /** Each action starts as on a new user's first run: nothing granted until the user is asked. */
    private void grantWhenAsked() {
        // The request read here is the one raised by the action just started, so every feature
        // must ask before this runs.
        PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        System.out.println("asked " + request.requestCode + " " + Arrays.toString(request.requestedPermissions) + ", granted");
        host.answer(true);
        // A minute of looper time lets the started action run through to its last callback.
        host.run(60_000);
        // Revoking both permissions makes the next action ask again, as on a first run. If they
        // stayed granted, the action would start at once, and the next grantWhenAsked would read
        // the previous request.
        shadowOf(host.activity.getApplication()).denyPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    private void wechat(String name) throws Exception {
        // The intent names the activity by package and class, so resolveActivity finds it only
        // through the manifest declaration.
        Intent intent = new Intent().setComponent(new ComponentName("com.sl.enduser", name)).putExtra("errCode", 0);
        ResolveInfo info = host.activity.getPackageManager().resolveActivity(intent, 0);
        System.out.println("resolved " + info.activityInfo.name);
        // The class is loaded from the resolved name, so the output shows whether the manifest
        // entry and the class agree; WeChatTest expects each activity to be finishing once set up.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
                .setup().get();
        System.out.println("created " + activity.getClass().getName() + ", finished " + activity.isFinishing());
    }
}
