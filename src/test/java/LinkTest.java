/*
 * Starts the game while collecting the text of every emulator message, opens the second descriptor
 * link, then quits to the quit address; three frames later a stop is requested and both addresses
 * appear among the messages.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class LinkTest {

    @Test
    public void linksFromTheDescriptorReachThePlatformAndEndTheGame() throws Exception {
        final Vector shown = new Vector();
        Message.addListener((level, title, text, thrown) -> shown.add(text));
        MainCanvas canvas = Host.start();
        GameMIDlet.urlIndex = 1;
        canvas.openSelectedUrl();
        canvas.quitToUrl();
        Host.frames(3);
        assertTrue(canvas.stopRequested);
        assertTrue(shown.toString().contains("http://localhost:8080/news"));
        assertTrue(shown.toString().contains("http://localhost:8080/quit"));
    }
}
