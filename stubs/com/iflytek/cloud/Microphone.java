/*
 * Stand-in only, no part of iFlytek's SDK: the microphone of the stand-in engines. Only the
 * example and the tests call hear.
 */
package com.iflytek.cloud;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Consumer;

public final class Microphone {
    private static final Queue<String> heard = new ArrayDeque<>();
    private static Consumer<String> ear;

    /** Queues one utterance, words split by spaces, for the engine that listens next. */
    public static void hear(String utterance) {
        heard.add(utterance);
        listen(ear);
    }

    static String take() {
        return heard.poll();
    }

    /** Hands every utterance, queued and to come, to ear until it is replaced or null. */
    static void listen(Consumer<String> ear) {
        Microphone.ear = ear;
        while (ear != null && !heard.isEmpty()) {
            ear.accept(heard.poll());
        }
    }
}
