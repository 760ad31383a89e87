/*
 * Stand-in for iFlytek's cloud synthesis: no voice can be had here, so it "speaks" the text a
 * sentence at a time on the main looper, reporting each piece's range, and saves silence as long
 * as the text.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechSynthesizer extends SpeechEngine {
    static final int EMPTY_TEXT = 20003;
    private static final long CHAR_MS = 60;
    private static final Pattern PIECE = Pattern.compile("\\S[^.!?。！？]*[.!?。！？]*");
    private final List<int[]> pieces = new ArrayList<>();
    private SynthesizerListener listener;
    private String text;
    private int next;
    private boolean paused;

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return create(new SpeechSynthesizer(), context, listener);
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        stopSpeaking();
        if (text == null || text.trim().isEmpty()) {
            listener.onCompleted(new SpeechError(EMPTY_TEXT, "empty text"));
            return EMPTY_TEXT;
        }
        this.text = text;
        this.listener = listener;
        pieces.clear();
        Matcher matcher = PIECE.matcher(text);
        while (matcher.find()) {
            pieces.add(new int[]{matcher.start(), matcher.end()});
        }
        next = 0;
        listener.onSpeakBegin();
        speakNext();
        return 0;
    }

    private void speakNext() {
        int[] piece = pieces.get(next);
        // The stub reports buffer and speak progress together once each piece's delay ends, where
        // the SDK reports them as audio arrives and plays.
        after(CHAR_MS * (piece[1] - piece[0]), () -> {
            int percent = 100 * piece[1] / text.length();
            listener.onBufferProgress(percent, piece[0], piece[1], null);
            listener.onSpeakProgress(percent, piece[0], piece[1]);
            if (++next < pieces.size()) {
                speakNext();
                return;
            }
            SynthesizerListener done = listener;
            listener = null;
            done.onCompleted(writeWav("tts_audio_path", CHAR_MS * text.length()));
        });
    }

    /** Holds before the next piece. */
    public void pauseSpeaking() {
        if (listener != null && !paused) {
            paused = true;
            cancel();
            listener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (listener != null && paused) {
            paused = false;
            listener.onSpeakResumed();
            speakNext();
        }
    }

    /** Drops what is left, with no further callbacks. */
    public void stopSpeaking() {
        cancel();
        listener = null;
        paused = false;
    }

    @Override
    public void destroy() {
        stopSpeaking();
    }
}
