// Stand-in for the phone's Nokia UI API (com.nokia.mid.sound.Sound), which no registry serves:
// it keeps the tone it is given and plays nothing, since the phone's speaker is not rebuilt here.
package com.nokia.mid.sound;

public class Sound {

    private final byte[] data;
    private final int type;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    public void play(int loop) {
    }

    public void stop() {
    }

    public void release() {
    }
}
