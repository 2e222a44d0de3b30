// Stand-in for the Nokia Sound API (no registry serves it): only what the games use.
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays WAV bytes through the host's javax.microedition.media player. Where the machine has no
 * audio line the player cannot start: nothing is heard and the caller goes on.
 */
public class Sound {
    public static final int FORMAT_WAV = 5;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private final byte[] data;
    private Player player;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public int getState() {
        return player != null && player.getState() == Player.STARTED ? SOUND_PLAYING : SOUND_STOPPED;
    }

    public void play(int loop) {
        if (player != null) {
            player.close();
        }
        try {
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            player.setLoopCount(loop);
            player.start();
        } catch (Exception noAudio) {
            player = null;
        }
    }

    public void stop() {
        try {
            player.stop();
        } catch (Exception ignored) {
        }
    }
}
