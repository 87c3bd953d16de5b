import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Plays the game's sound cues, one at a time, from the n.mid resources. */
public class SoundPlayer {

    /** Makes the next MainCanvas.wakeIfDue run the pending cue. */
    public static boolean wakeRequested;

    /** While set, a wake consumes the pending cue unplayed. */
    public static boolean paused;

    /** Cue playing now; 0 for none. */
    public static int soundId;

    public static Player player;

    /** Starts cue n unless it is playing already or audio is off; the background track 5 loops. */
    public static void play(int n) {
        if (n == soundId || GameMIDlet.audioMode == 0) {
            return;
        }
        stopAll();
        try {
            player = Manager.createPlayer(MainCanvas.openResource("/" + n + ".mid"), "audio/midi");
            if (n == 5) {
                player.setLoopCount(-1);
            }
            player.start();
            soundId = n;
        } catch (Exception ex) {
            // no sound for this cue
        }
    }

    /** Stops and frees what plays. */
    public static void stopAll() {
        if (player != null) {
            player.close();
            player = null;
        }
        soundId = 0;
    }
}
