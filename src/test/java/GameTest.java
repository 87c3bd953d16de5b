/*
 * Drives one running game through keys, frames and sound calls, checking play, suspend, audio and
 * resources. The game starts once in startGame, and all tests share its canvas, so tests that move
 * the shooter or spend shots put them back before they end. The first cue and player state are
 * read straight after the start, before any test changes the sound.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEMutableImage;

public class GameTest {

    static MainCanvas canvas;
    /**
     * Captured at start because later tests replace or stop the cue that plays.
     */
    static int startCue;
    static int startPlayerState;

    @BeforeClass
    public static void startGame() throws Exception {
        canvas = Host.start();
        startCue = SoundPlayer.soundId;
        startPlayerState = SoundPlayer.player.getState();
    }

    /**
     * The Stage constructor adds the shooter first, so it stays at index 0 and a fired ball lands
     * at index 1.
     */
    static Shooter shooter() {
        return (Shooter) Engine.instance.current.actors.elementAt(0);
    }

    /**
     * Holds the key down across one whole frame, so the game sees it pressed before it is
     * released.
     */
    static void tap(int key) throws InterruptedException {
        canvas.keyPressed(key);
        Host.frames(1);
        canvas.keyReleased(key);
    }

    @Test
    public void startsTheStageAndPaintsAtTwiceTheSize() throws Exception {
        assertEquals("1.0.0", MainCanvas.appVersion);
        assertEquals(7, Engine.instance.state);
        assertEquals(500, MainCanvas.framesToMs(5));
        assertTrue(canvas.isGameRunning());
        shooter().resetPosition();
        Host.frames(1);
        BufferedImage screen = (BufferedImage) ((J2SEMutableImage) DeviceImpl.getEmulatorContext()
                .getDisplayComponent().getDisplayImage()).getImage();
        // Twice the 176 by 208 playfield, which is the device size Host starts with.
        assertEquals(352, screen.getWidth());
        assertEquals(416, screen.getHeight());
        assertEquals(178412, screen.getRGB(10, 10) & 0xFFFFFF);
        assertEquals(0, screen.getRGB(10, 11) & 0xFFFFFF);
        assertEquals(0xFFFFFF, screen.getRGB(176, 208) & 0xFFFFFF);
        // the stage's background track plays
        assertEquals(5, startCue);
        assertEquals(Player.STARTED, startPlayerState);
    }

    @Test
    public void aimSpeedsUpSlowsByHalvesAndStaysInside() throws Exception {
        Shooter s = shooter();
        s.resetPosition();
        // Holding key -4 moves the sight along x: its speed is positive after two frames and
        // larger after a third.
        canvas.keyPressed(-4);
        Host.frames(2);
        int speed = s.velocity[0];
        Host.frames(1);
        assertTrue(speed > 0 && s.velocity[0] > speed);
        assertEquals(Fixed.toFixed(Bounds.height / 2), s.position[1]);
        canvas.keyReleased(-4);
        // Within 14 frames of the release the x speed is back to 0, and one more frame leaves x
        // unchanged.
        Host.frames(14);
        assertEquals(0, s.velocity[0]);
        int x = s.position[0];
        Host.frames(1);
        assertEquals(x, s.position[0]);

        // Held for 20 frames, '9' pushes the sight into the bottom-right corner and it stops
        // there: 176 << 8 = 45056 and 208 << 8 = 53248.
        canvas.keyPressed('9');
        Host.frames(20);
        canvas.keyReleased('9');
        assertEquals(Fixed.toFixed(Bounds.width), s.position[0]);
        assertEquals(Fixed.toFixed(Bounds.height), s.position[1]);
        s.resetPosition();
    }

    @Test
    public void firePlotsMarksAndSendsOneBallToTheSight() throws Exception {
        Shooter s = shooter();
        s.resetPosition();
        int shots = s.shots;
        int sightY = s.position[1];
        tap('5');
        assertEquals(shots - 1, s.shots);
        // The shot's recoil moves the sight 4 units down, which is toFixed(4) = 1024.
        assertEquals(sightY + Fixed.toFixed(4), s.position[1]);
        assertEquals(2, Engine.instance.current.actors.size());
        Bullet ball = (Bullet) Engine.instance.current.actors.elementAt(1);
        Object[] marks = ball.marks.toArray();
        int[] last = (int[]) marks[marks.length - 1];
        // The ball ends at the sight, and each earlier mark shares its x and lies a multiple of 30
        // units from 228, so 58368 minus its y divides evenly by 7680.
        assertArrayEquals(s.position, last);
        for (int i = 0; i < marks.length - 1; ++i) {
            int[] mark = (int[]) marks[i];
            assertEquals(s.position[0], mark[0]);
            assertEquals(0, (Fixed.toFixed(Bounds.height + 20) - mark[1]) % Fixed.toFixed(30));
        }
        // Fifteen frames carry the ball to its last mark, where it is done and Stage.update drops
        // it, which leaves the shooter alone.
        Host.frames(15);
        assertArrayEquals(last, ball.position);
        assertTrue(ball.done);
        assertEquals(1, Engine.instance.current.actors.size());

        // With no shots left, a tap fires nothing; the count is put back for the other tests.
        s.shots = 0;
        tap('5');
        assertEquals(0, s.shots);
        assertEquals(1, Engine.instance.current.actors.size());
        s.shots = shots;
    }

    @Test
    public void suspendsWhenHiddenAndResumesOnTheSoftKeyOrShow() throws Exception {
        // what the emulator does when its window is minimised, then restored
        MIDletBridge.getMIDletAccess(canvas.midlet).pauseApp();
        assertTrue(canvas.suspended);
        assertEquals(0, SoundPlayer.soundId);
        Thread.sleep(300);
        MIDletBridge.getMIDletAccess(canvas.midlet).startApp();
        Host.frames(1);
        assertFalse(canvas.suspended);

        Thread.sleep(300);
        canvas.hideNotify();
        assertTrue(canvas.suspended);
        // A press of -6 with '2' held over a frame leaves the game suspended; the later full tap
        // of -6 resumes it.
        canvas.keyPressed(-6);
        canvas.keyPressed('2');
        Host.frames(1);
        assertTrue(canvas.suspended);
        canvas.keyReleased('2');
        tap(-6);
        assertFalse(canvas.suspended);
        // the first key after the resume restarts the track
        assertEquals(0, SoundPlayer.soundId);
        tap('0');
        assertFalse(SoundPlayer.paused);
        assertEquals(5, SoundPlayer.soundId);
        assertEquals(Player.STARTED, SoundPlayer.player.getState());
    }

    @Test
    public void queuedCuesPlayOnAWakeUnlessPausedOrUnknown() throws Exception {
        // Queues cue 6 and requests a wake, so the next frame plays it.
        canvas.setPendingAction(6, 0, -1);
        SoundPlayer.wakeRequested = true;
        Host.frames(1);
        assertEquals(6, SoundPlayer.soundId);
        for (int cue = 4; cue <= 8; cue += 4) {
            canvas.setPendingAction(cue, 0, -1);
            SoundPlayer.wakeRequested = true;
            Host.frames(1);
            assertEquals(6, SoundPlayer.soundId);
        }
        // While paused, the wake takes cue 7 without playing it, so after unpausing nothing is
        // pending and cue 6 still plays.
        SoundPlayer.paused = true;
        canvas.setPendingAction(7, 0, -1);
        SoundPlayer.wakeRequested = true;
        Host.frames(1);
        SoundPlayer.paused = false;
        Host.frames(1);
        assertFalse(SoundPlayer.wakeRequested);
        assertEquals(6, SoundPlayer.soundId);
    }

    @Test
    public void soundSwitchReplaysThePendingCueOrStopsAudio() throws Exception {
        canvas.setPendingAction(7, 0, -1);
        // The first toggle sets audioMode back to 3 and plays the pending cue 7; the second clears
        // audioMode, frees the player and makes play(5) return early.
        canvas.toggleSound();
        assertEquals(3, GameMIDlet.audioMode);
        assertEquals(7, SoundPlayer.soundId);
        canvas.toggleSound();
        assertEquals(0, GameMIDlet.audioMode);
        assertNull(SoundPlayer.player);
        SoundPlayer.play(5);
        assertNull(SoundPlayer.player);
        GameMIDlet.setAudio(3, 1);
    }

    @Test
    public void cheatCodeShowsTheDebugMarker() throws Exception {
        // Each character is tapped in turn: the sequence #23* leaves the marker off, while #22*
        // turns it on.
        for (int i = 0; i < 4; ++i) {
            tap("#23*".charAt(i));
        }
        assertFalse(MainCanvas.debugOverlay);
        for (int i = 0; i < 4; ++i) {
            tap("#22*".charAt(i));
        }
        assertTrue(MainCanvas.debugOverlay);
    }

    @Test
    public void resourcesReadWhatTheGameShips() throws Exception {
        // A missing image comes back null, and openData reads 5.mid whole, matching the length of
        // the file on disk.
        assertNull(MainCanvas.loadImage("/missing.png"));
        assertEquals(new File("src/main/resources/5.mid").length(), MainCanvas.openData("/5.mid").data.length);
    }
}
