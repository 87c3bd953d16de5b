/*
 * Disposes the emulator host once the game runs with cue 5, then checks that three frames later a
 * stop was requested, the sound is freed, the stage is released and empty, and the MIDlet is
 * marked destroyed.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.app.Common;

public class ExitTest {

    @Test
    public void hostDestroyStopsTheLoopThenTearsDown() throws Exception {
        MainCanvas canvas = Host.start();
        assertEquals(5, SoundPlayer.soundId);
        Common.dispose();
        Host.frames(3);
        assertTrue(canvas.stopRequested);
        assertNull(SoundPlayer.player);
        assertTrue(Engine.instance.current.done);
        assertTrue(Engine.instance.current.actors.isEmpty());
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(canvas.midlet));
    }
}
