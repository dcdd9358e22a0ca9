/*
 * Wraps one MIDI player that is made lazily: prepare builds and prefetches it once, play prepares
 * and then starts it, and stop closes it and drops it so that the next play builds a new one.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One tune from a MIDI resource. A device without sound, or a tune that fails to load, leaves
 * the player silent and the game going.
 */
public class SoundPlayer {
    String name;
    int loops;
    Player player;

    public SoundPlayer(String name, int loops) {
        this.name = name;
        this.loops = loops;
    }

    public void prepare() {
        // A player that already exists is kept, so later play calls start the same prefetched
        // player instead of reading the resource again.
        if (player != null) {
            return;
        }
        try {
            InputStream in = getClass().getResourceAsStream(name);
            player = Manager.createPlayer(in, "audio/midi");
            player.setLoopCount(loops);
            player.prefetch();
        } catch (Throwable e) {
            System.out.println("no sound: " + name + " " + e);
            player = null;
        }
    }

    public void play() {
        prepare();
        try {
            if (player != null) {
                player.start();
            }
        } catch (Throwable e) {
            System.out.println("no sound: " + name + " " + e);
        }
    }

    public void stop() {
        try {
            if (player != null) {
                player.stop();
                player.close();
            }
        } catch (Throwable e) {
            System.out.println("no sound: " + name + " " + e);
        }
        // Cleared even when stop or close threw, so the next prepare builds a fresh player.
        player = null;
    }
}
