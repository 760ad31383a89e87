package com.fentero.xf;

import static org.junit.Assert.assertEquals;

import android.Manifest;

import com.iflytek.cloud.Microphone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IvwTest {
    private Host host;
    private SRModule module;

    @Before
    public void setUp() throws Exception {
        host = Host.ready(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        module = host.module;
        module.setWakeUpNetMode(0);
        module.createIvw(host.callback("create"));
    }

    @After
    public void tearDown() {
        // The Microphone stub keeps its listener in a static field, so a wake session left running
        // could take the next test's utterances.
        module.destroy();
    }

    @Test
    public void wakesOnTheWakeWord() throws Exception {
        module.startWakeUp(host.callback("ivw"));
        Microphone.hear("你好小菲 开灯");
        // hear hands the utterance straight to the listening engine, and 100 ms of looper time is
        // enough for its report.
        host.run(100);

        assertEquals(List.of("create {\"code\":0}", "ivw {\"code\":0,\"msg\":\"success\"}", "ivw {\"code\":1001}"),
                host.calls.subList(0, 3));
        // Call 3 is the first callback after the three checked above.
        JSONObject wake = new JSONObject(host.calls.get(3).substring("ivw ".length()));
        assertEquals(1009, wake.getInt("code"));
        // The msg of a 1009 is a JSON object, so keyword and score are read as its fields.
        assertEquals("你好小菲", wake.getJSONObject("msg").getString("keyword"));
        assertEquals("66", wake.getJSONObject("msg").getString("score"));
    }

    @Test
    public void listensOnAfterEachUtterance() throws Exception {
        module.startWakeUp(host.callback("ivw"));
        Microphone.hear("今天 天气");
        Microphone.hear("你好小菲");
        Microphone.hear("你好小菲 关灯");
        host.run(100);
        assertEquals(List.of(0, 1001, 1001, 1009, 1001, 1009), host.codes("ivw"));
    }

    @Test
    public void aMissingResourceIsAnError() throws Exception {
        // With an appId that has no wake resource, startWakeUp still answers 0 first, and 1010
        // follows once the looper runs.
        module.init("noSuchApp");
        module.createIvw(host.callback("create"));
        module.startWakeUp(host.callback("ivw"));
        host.run(100);
        assertEquals(List.of(0, 1010), host.codes("ivw"));
    }

    @Test
    public void nothingToStartAfterDestroy() {
        module.destroy();
        module.startWakeUp(host.callback("ivw"));
        // After destroy the engine is gone, so startWakeUp fails at once with 1010 and a message
        // asking for init and create again.
        assertEquals("ivw {\"code\":1010,\"msg\":\"mIvw is null,please try init and create again\"}", host.calls.get(1));
    }

    @Test
    public void stopWakeUpEndsReports() throws Exception {
        module.startWakeUp(host.callback("ivw"));
        Microphone.hear("你好小菲");
        module.stopWakeUp();
        host.run(100);
        // Stopping before the looper runs leaves only startWakeUp's 0: neither 1001 nor 1009 comes
        // through.
        assertEquals(List.of(0), host.codes("ivw"));
    }
}
