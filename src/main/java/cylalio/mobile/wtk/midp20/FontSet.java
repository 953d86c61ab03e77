package cylalio.mobile.wtk.midp20;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The game's sound player on MMAPI. load reads every track's MIDI data; a track gets its Player
 * when it first plays and keeps it until it closes, and one track plays at a time. Where the
 * device cannot play MIDI, MMAPI's failures are caught and the game goes on silent.
 */
public final class FontSet {
    private byte[][] tracks = new byte[0][];
    private Player[] players = new Player[0];
    private Player playing;
    private boolean enabled;
    private int volume = 100;

    /**
     * Reads every track named; a track that cannot be read stays silent.
     */
    public void load(String[] paths) {
        tracks = new byte[paths.length][];
        players = new Player[paths.length];
        for (int i = 0; i < paths.length; i++) {
            tracks[i] = read(paths[i]);
        }
    }

    private byte[] read(String path) {
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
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
        if (!enabled || tracks[i] == null) {
            return;
        }
        try {
            // a Player that has played through is closed: the track gets a new one
            if (players[i] == null || players[i].getState() == Player.CLOSED) {
                players[i] = Manager.createPlayer(new ByteArrayInputStream(tracks[i]), "audio/midi");
                if (players[i].getState() == Player.CLOSED) {
                    // the device cannot play it: the track stays silent
                    tracks[i] = null;
                    return;
                }
            }
            playing = players[i];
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
