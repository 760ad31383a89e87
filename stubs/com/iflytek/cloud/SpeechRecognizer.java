/*
 * Stand-in for iFlytek's cloud dictation: no recogniser can be had here, so it takes the next
 * utterance that the stand-in Microphone heard and returns its words one result each.
 */
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public class SpeechRecognizer extends SpeechEngine {
    static final int NO_SPEECH = 20004;
    private static final long WORD_MS = 300;

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return create(new SpeechRecognizer(), context, listener);
    }

    public int startListening(RecognizerListener listener) {
        cancel();
        String utterance = Microphone.take();
        if (utterance == null || utterance.trim().isEmpty()) {
            after(millis("vad_bos", 4000), () -> listener.onError(new SpeechError(NO_SPEECH, "no speech heard")));
            return 0;
        }
        String[] words = utterance.trim().split("\\s+");
        after(0, listener::onBeginOfSpeech);
        for (int i = 0; i < words.length; i++) {
            int volume = Math.min(30, words[i].length() * 5);
            after(WORD_MS * (i + 1), () -> listener.onVolumeChanged(volume, null));
        }
        long spoken = WORD_MS * words.length;
        after(spoken + millis("vad_eos", 1000), () -> {
            SpeechError error = writeWav("asr_audio_path", spoken);
            listener.onEndOfSpeech();
            if (error != null) {
                listener.onError(error);
                return;
            }
            for (int i = 0; i < words.length; i++) {
                boolean last = i == words.length - 1;
                Map<String, Object> word = Map.of("bg", 0, "cw", List.of(Map.of("sc", 0, "w", words[i])));
                listener.onResult(new RecognizerResult(new JSONObject(
                        Map.of("sn", i + 1, "ls", last, "bg", 0, "ed", 0, "ws", List.of(word))).toString()), last);
            }
        });
        return 0;
    }

    /** Ends the session with no further callbacks. */
    public void stopListening() {
        // Unlike the SDK, whose stopListening ends recording but still delivers results, this stub
        // drops every pending step.
        cancel();
    }
}
