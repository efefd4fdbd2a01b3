package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound (a device API no registry serves): it takes the tune and
 * plays nothing aloud.
 */
public class Sound {
    public Sound(byte[] data, int type) {
    }

    public void play(int loops) {
    }

    public void stop() {
    }
}
