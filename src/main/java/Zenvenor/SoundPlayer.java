/*
 * Plays one tune through the Nokia UI Sound API. The bytes of /gh.ota are read once, through the
 * running MIDlet's class, and cached. loadSound builds a Sound from them, playSound loads on
 * demand and starts it, stopSound halts it, and release frees it so the next play rebuilds it from
 * the cached bytes. ZenvenorMIDlet.instance must be set before the first load.
 */
package Zenvenor;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

public final class SoundPlayer {
    Sound sound;
    private byte[] data;

    final void loadSound() {
        System.out.println("xplayer.loadSound()");
        // An existing Sound is kept; across release only the raw bytes stay cached.
        if (this.sound != null) {
            return;
        }
        if (this.data == null) {
            this.data = readResource("/gh.ota", ZenvenorMIDlet.instance);
            System.out.println("SOUND_FILENAME : /gh.ota");
        }
        if (this.data == null) {
            return;
        }
        try {
            // If construction fails, sound stays null and the next playSound tries again with the
            // same bytes.
            this.sound = new Sound(this.data, 1);
        } catch (Exception e) {
            this.sound = null;
            e.printStackTrace();
        }
    }

    final void playSound() {
        System.out.println("xplayer.startSound() [NOKIAUI]");
        if (this.sound == null) {
            loadSound();
        }
        if (this.sound != null) {
            try {
                this.sound.play(0);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    final void stopSound() {
        System.out.println("xplayer.stopSound()");
        if (this.sound != null) {
            try {
                this.sound.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final void release() {
        System.out.println("xplayer.clean()");
        if (this.sound != null) {
            try {
                this.sound.stop();
                this.sound.release();
                // Reached only when both stop and release succeed; otherwise the field keeps the
                // old Sound.
                this.sound = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static byte[] readResource(String name, MIDlet owner) {
        byte[] content = null;
        InputStream is = owner.getClass().getResourceAsStream(name);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int r = -1;
        try {
            // Copies the stream one byte at a time. On an IOException the partial bytes are
            // discarded and null is returned, which loadSound treats as no sound.
            while ((r = is.read()) != -1) {
                baos.write(r);
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                is.close();
                baos.close();
                return content;
            } catch (IOException e2) {
                e2.printStackTrace();
                return content;
            }
        }
        try {
            is.close();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
        content = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e4) {
            e4.printStackTrace();
        }
        return content;
    }
}
