/*
 * Loads and plays music tracks from /music/<name>.wav through MMAPI, keeping at most one player at
 * a time. load closes any previous player before building and prefetching the new one, play loads
 * and then starts it, and any failure closes the player so later calls find it null and stay
 * silent.
 */
package engine;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Plays the music tracks /music/<name>.wav through MMAPI.
public final class SoundPlayer {
    public String currentTrack;
    public boolean looping;
    private Player player;

    public void load(String track, boolean loop, int count) {
        stop();
        currentTrack = track;
        looping = loop;
        try {
            InputStream stream = getClass().getResourceAsStream("/music/" + track + ".wav");
            player = Manager.createPlayer(stream, "audio/x-wav");
            // A loop count of -1 repeats without end; a missing resource or a count MMAPI rejects
            // throws here and ends in stop().
            player.setLoopCount(loop ? -1 : count);
            player.prefetch();
        } catch (Throwable e) {
            // a failing player is closed and leaves the game silent
            stop();
        }
    }

    public void play(String track, boolean loop, int count) {
        load(track, loop, count);
        try {
            if (player != null) {
                player.start();
            }
        } catch (Throwable e) {
            stop();
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.close();
            } catch (Throwable e) {}
            player = null;
        }
    }

}
