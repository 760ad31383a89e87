/*
 * Checks the permission flow. Host.ready grants nothing here, so each action first raises a
 * request with its own request code and permission list, then runs or not depending on the answer.
 * assertAsked checks the last request and drops every recorded call except create's, so later
 * assertions see only what followed that request.
 */
package com.fentero.xf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.iflytek.cloud.Microphone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String MIC = Manifest.permission.RECORD_AUDIO;
    private Host host;
    private SRModule module;

    @Before
    public void setUp() throws Exception {
        host = Host.ready();
        module = host.module;
        // All three engines report 0 here, so creating them needs no permission.
        module.createTts(host.callback("create"));
        module.createIat(host.callback("create"));
        module.createIvw(host.callback("create"));
    }

    @Test
    public void eachActionAsksThenRunsOnceGranted() throws Exception {
        module.textToVoice("Hello.", host.callback("tts"));
        assertAsked(1001, STORAGE);
        host.answer(true);
        host.run(60_000);
        // "Hello." is one sentence, so one 1004 and 1005 pair sits between start and completion.
        assertEquals(List.of(1001, 1004, 1005, 1006), host.codes("tts"));

        Microphone.hear("hello");
        module.voiceToText(host.callback("iat"));
        // Dictation asks for storage and microphone under 1002, even though storage was already
        // granted for speech.
        assertAsked(1002, STORAGE, MIC);
        host.answer(true);
        host.run(60_000);
        assertEquals("iat {\"code\":1009,\"msg\":\"hello\",\"isLast\":true}", host.calls.get(host.calls.size() - 1));

        // Both are revoked so that startWakeUp must ask; its request code is 1004.
        shadowOf(host.activity.getApplication()).denyPermissions(STORAGE, MIC);
        module.startWakeUp(host.callback("ivw"));
        assertAsked(1004, STORAGE, MIC);
        host.answer(true);
        // The wake word is heard after the grant, when listening has started, so it yields 1009.
        Microphone.hear("你好小菲");
        host.run(100);
        assertEquals(List.of(0, 1001, 1009), host.codes("ivw"));
        module.destroy();
    }

    @Test
    public void aRefusalStartsNothing() throws Exception {
        module.textToVoice("Hello.", host.callback("tts"));
        host.answer(false);
        // Storage alone is granted, and dictation still asks for both.
        host.grant(STORAGE);
        module.voiceToText(host.callback("iat"));
        assertAsked(1002, STORAGE, MIC);
        host.answer(false);
        host.run(60_000);
        assertEquals(List.of(0, 0, 0), host.codes("create"));
        // assertAsked already dropped any earlier tts calls, so a size of 3 shows that the
        // dictation refusal and the minute after it added none.
        assertEquals(3, host.calls.size());
    }

    @Test
    public void destroyReleasesWhatWasCreated() throws Exception {
        // With only storage granted, speech starts without a request, and destroying right after
        // its 1001 stops it before any progress.
        Host ttsOnly = Host.ready(STORAGE);
        ttsOnly.module.createTts(ttsOnly.callback("tts"));
        ttsOnly.module.textToVoice("Hello.", ttsOnly.callback("tts"));
        ttsOnly.module.destroy();
        ttsOnly.run(60_000);
        assertEquals(List.of(0, 1001), ttsOnly.codes("tts"));

        host.grant(STORAGE, MIC);
        module.textToVoice("Hello.", host.callback("all"));
        module.voiceToText(host.callback("all"));
        module.startWakeUp(host.callback("all"));
        Microphone.hear("你好小菲");
        module.destroy();
        host.run(60_000);
        // With everything granted, each action starts at once; destroying before the looper runs
        // leaves speech's 1001 and wake's 0, and nothing from dictation.
        assertEquals(List.of(1001, 0), host.codes("all"));
    }

    private void assertAsked(int requestCode, String... permissions) {
        PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
        // create calls are kept, which is why aRefusalStartsNothing can still count exactly three.
        host.calls.removeIf(call -> !call.startsWith("create "));
    }
}
