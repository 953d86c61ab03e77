package cylalio.mobile.wtk.midp20;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The game's sound player on MMAPI: one MIDI Player per track, made by load, and one track
 * playing at a time. Where the device cannot play MIDI, MMAPI's failures are caught and the game
 * goes on silent.
 */
public final class FontSet {
    private Player[] players = new Player[0];
    private Player playing;
    private boolean enabled;
    private int volume = 100;

    /**
     * Makes a Player for every track named; a track that cannot be had stays silent.
     */
    public void load(String[] paths) {
        players = new Player[paths.length];
        for (int i = 0; i < paths.length; i++) {
            try {
                InputStream in = getClass().getResourceAsStream(paths[i]);
                players[i] = Manager.createPlayer(in, "audio/midi");
            } catch (Exception e) {
                // no such track, or no MIDI on this device
            }
        }
    }

    /**
     * Plays track i once.
     */
    public void play(int i) {
        start(i, 1);
    }

    /**
     * Plays track i count times, or without end for a count of 0 or less.
     */
    public void playLoop(int i, int count) {
        start(i, count > 0 ? count : -1);
    }

    private void start(int i, int loopCount) {
        stop();
        if (!enabled || players[i] == null) {
            return;
        }
        playing = players[i];
        try {
            playing.setMediaTime(0);
            playing.setLoopCount(loopCount);
            applyVolume();
            playing.start();
        } catch (Exception e) {
            // no MIDI on this device: stay silent
        }
    }

    /**
     * Stops the track that is playing, if any.
     */
    public void stop() {
        if (playing != null) {
            try {
                playing.stop();
            } catch (Exception e) {
            }
            playing = null;
        }
    }

    /**
     * While disabled nothing plays; turning sound off stops the track that plays.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            stop();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Volume from 0 to 100, for this track and the ones after it.
     */
    public void setVolume(int volume) {
        this.volume = volume;
        applyVolume();
    }

    private void applyVolume() {
        if (playing != null) {
            VolumeControl control = (VolumeControl) playing.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
        }
    }
}
