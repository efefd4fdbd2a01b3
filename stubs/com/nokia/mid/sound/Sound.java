package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound (a device API no registry serves). It keeps the tune it
 * was given and tells whether it is playing; no sound reaches a speaker.
 */
public class Sound {
    private final byte[] data;
    private boolean playing;

    public Sound(byte[] data, int type) {
        if (data == null) {
            throw new IllegalArgumentException();
        }
        this.data = data;
    }

    public void play(int loops) {
        playing = loops >= 0 && data.length > 0;
    }

    public void stop() {
        playing = false;
    }
}
