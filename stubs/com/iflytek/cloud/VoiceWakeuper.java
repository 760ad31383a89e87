/*
 * Stand-in for iFlytek's wake engine: its resource is UTF-8 text, one wake word a line, and it
 * wakes on each utterance of the stand-in Microphone that holds one.
 */
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VoiceWakeuper extends SpeechEngine {
    static final int NO_RESOURCE = 20005;
    private final List<String> words = new ArrayList<>();
    private WakeuperListener listener;

    public static VoiceWakeuper createWakeuper(Context context, InitListener listener) {
        return create(new VoiceWakeuper(), context, listener);
    }

    public int startListening(WakeuperListener listener) {
        stopListening();
        String resource = getParameter("ivw_res_path");
        words.clear();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                context.getAssets().open(resource.substring(resource.indexOf(':') + 1)), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    words.add(line.trim());
                }
            }
        } catch (Exception e) {
            after(0, () -> listener.onError(new SpeechError(NO_RESOURCE, "cannot read wake resource " + resource)));
            return NO_RESOURCE;
        }
        this.listener = listener;
        Microphone.listen(utterance -> after(0, () -> hear(utterance)));
        return 0;
    }

    /** Reports the utterance and each wake word in it, scored by how much of it the word covers. */
    private void hear(String utterance) {
        listener.onBeginOfSpeech();
        String said = utterance.replaceAll("\\s+", "");
        for (String word : words) {
            if (!said.isEmpty() && said.contains(word)) {
                int score = 100 * word.length() / said.length();
                listener.onResult(new WakeuperResult(new JSONObject(Map.of("keyword", word, "score", score)).toString()));
            }
        }
    }

    public boolean isListening() {
        return listener != null;
    }

    public void stopListening() {
        cancel();
        if (listener != null) {
            Microphone.listen(null);
        }
        listener = null;
    }

    @Override
    public void destroy() {
        stopListening();
    }
}
