package com.fentero.xf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.iflytek.cloud.Microphone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IatTest {
    private Host host;
    private SRModule module;

    @Before
    public void setUp() throws Exception {
        host = Host.ready(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        module = host.module;
        module.createIat(host.callback("create"));
    }

    @Test
    public void turnsWhatIsHeardIntoText() {
        Microphone.hear("今天 天气 很好");
        module.voiceToText(host.callback("iat"));
        host.run(60_000);
        module.getIatPath(host.callback("path"));

        // The expected order is 1001 when speech begins, then three 1008 volume reports of 10 (two
        // characters times 5 each), then 1006 when speech ends. After that comes one 1009 per
        // word, whose msg is the text so far and whose isLast is true only on the third word.
        assertEquals(List.of("create {\"code\":0}", "iat {\"code\":1001}", "iat {\"code\":1008,\"msg\":\"10\"}",
                "iat {\"code\":1008,\"msg\":\"10\"}", "iat {\"code\":1008,\"msg\":\"10\"}", "iat {\"code\":1006}",
                "iat {\"code\":1009,\"msg\":\"今天\",\"isLast\":false}",
                "iat {\"code\":1009,\"msg\":\"今天天气\",\"isLast\":false}",
                "iat {\"code\":1009,\"msg\":\"今天天气很好\",\"isLast\":true}"), host.calls.subList(0, 9));
        // Call 9 is getIatPath's, whose data is the path itself rather than JSON.
        String path = host.calls.get(9).substring("path ".length());
        assertTrue(path.endsWith("/msc/iat.wav"));
        // More than 44 bytes means samples follow the WAV header; three words at 300 ms give 900
        // ms, or 28800 bytes.
        assertTrue(new File(path).length() > 44);
    }

    @Test
    public void aNewSessionStartsWithNoText() {
        Microphone.hear("good morning");
        module.voiceToText(host.callback("first"));
        host.run(60_000);
        Microphone.hear("bye");
        module.voiceToText(host.callback("second"));
        host.run(60_000);
        // The second session's last result is just "bye", so text gathered in the first session is
        // not carried into the next.
        assertEquals("second {\"code\":1009,\"msg\":\"bye\",\"isLast\":true}", host.calls.get(host.calls.size() - 1));
    }

    @Test
    public void silenceEndsAfterVadBos() {
        // The error arrives at 2000 ms, not 500, as the assertions below show.
        module.setVadBos(2000);
        module.setVadBos(500);
        module.voiceToText(host.callback("iat"));
        host.run(1999);
        // With nothing queued there is no 1001 or volume report, so at 1999 ms only create's call
        // is recorded.
        assertEquals(1, host.calls.size());
        host.run(1);
        // The error is code 1010, and its msg joins the recogniser's error code and description
        // with a hyphen.
        assertEquals("iat {\"code\":1010,\"msg\":\"20004-no speech heard\"}", host.calls.get(1));
    }

    @Test
    public void stopListeningEndsTheSession() throws Exception {
        Microphone.hear("one two three");
        module.voiceToText(host.callback("iat"));
        // At 10 ms the first volume report, due at 300 ms, has not come yet, so only 1001 and the
        // 1007 reported for stopListening remain.
        host.run(10);
        module.stopListening();
        host.run(60_000);
        assertEquals(List.of(1001, 1007), host.codes("iat"));
    }

    @Test
    public void destroyTwiceReleasesOnce() {
        // The second destroy adds no callbacks and does not throw.
        module.destroy();
        module.destroy();
        assertEquals(List.of("create {\"code\":0}"), host.calls);
    }
}
