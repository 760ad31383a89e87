package com.fentero.xf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TtsTest {
    private Host host;
    private SRModule module;

    @Before
    public void setUp() throws Exception {
        host = Host.ready(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        module = host.module;
        module.createTts(host.callback("create"));
    }

    @Test
    public void speaksEachSentenceAndSavesTheSynthesis() throws Exception {
        module.textToVoice("Hello there. Bye!", host.callback("tts"));
        host.run(60_000);
        module.getTtsPath(host.callback("path"));

        // "Hello there. Bye!" splits into 0–12 and 13–17 (the space is skipped). Each piece gives
        // 1004 then 1005 with its range as msg, between 1001 at the start and 1006 at the end.
        assertEquals(List.of("create {\"code\":0}", "tts {\"code\":1001}",
                "tts {\"code\":1004,\"msg\":\"0,12\"}", "tts {\"code\":1005,\"msg\":\"0,12\"}",
                "tts {\"code\":1004,\"msg\":\"13,17\"}", "tts {\"code\":1005,\"msg\":\"13,17\"}",
                "tts {\"code\":1006}"), host.calls.subList(0, 7));
        String path = host.calls.get(7).substring("path ".length());
        assertTrue(path.endsWith("/msc/tts.wav"));
        // The text's 17 characters at 60 ms each make 1020 ms of silence, or 32640 bytes after the
        // 44-byte header.
        assertTrue(new File(path).length() > 44);
    }

    @Test
    public void pauseHoldsUntilResume() throws Exception {
        module.textToVoice("One. Two.", host.callback("tts"));
        // At 10 ms the first piece, "One." at 4 × 60 = 240 ms, is still pending, so pausing
        // cancels it and reports 1002.
        host.run(10);
        module.pauseSpeaking();
        host.run(60_000);
        assertEquals(List.of(1001, 1002), host.codes("tts"));

        // Resuming reports 1003 and speaks the held piece again, so both pieces still report
        // before 1006.
        module.resumeSpeaking();
        host.run(60_000);
        assertEquals(List.of(1001, 1002, 1003, 1004, 1005, 1004, 1005, 1006), host.codes("tts"));
    }

    @Test
    public void stopEndsTheSpeech() throws Exception {
        module.textToVoice("One. Two.", host.callback("tts"));
        host.run(10);
        module.stopSpeaking();
        host.run(60_000);
        // Stopping before the first piece is due gives 1007 and no progress.
        assertEquals(List.of(1001, 1007), host.codes("tts"));
    }

    @Test
    public void emptyTextIsAnError() {
        module.textToVoice("", host.callback("tts"));
        // Empty text fails at once with 1010 and "code-description", with no 1001 first.
        assertEquals("tts {\"code\":1010,\"msg\":\"20003-empty text\"}", host.calls.get(1));
    }

    @Test
    public void destroyTwiceReleasesOnce() {
        // The second destroy adds no callbacks and does not throw.
        module.destroy();
        module.destroy();
        assertEquals(List.of("create {\"code\":0}"), host.calls);
    }
}
