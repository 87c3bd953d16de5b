import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: shows the game canvas and passes the host's lifecycle to it. */
public class GameMIDlet extends MIDlet {

    /** Shows the debug marker from the start. */
    public static boolean debug = false;

    /** Graphics of the frame being drawn. */
    public static Graphics graphics;

    /** Audio bits; sound plays while any is set. */
    public static int audioMode = 3;

    /** Address opened on quitting, from the Quit-URL attribute. */
    public static String quitUrl;

    /** Link addresses, from the URL-1, URL-2, ... attributes. */
    public static String[] urls;

    /** Selected entry of urls. */
    public static int urlIndex = 0;

    public MainCanvas canvas;

    /** Creates the canvas on the first start; every start shows it. */
    protected void startApp() {
        if (canvas == null) {
            quitUrl = getAppProperty("Quit-URL");
            Vector list = new Vector();
            String url;
            while ((url = getAppProperty("URL-" + (list.size() + 1))) != null) {
                list.addElement(url);
            }
            urls = new String[list.size()];
            list.copyInto(urls);
            canvas = new MainCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    /** A host pause hides the game, which suspends a running one. */
    protected void pauseApp() {
        canvas.hideNotify();
    }

    /** Stops the loop; MainCanvas.run then tears down and calls notifyDestroyed. */
    protected void destroyApp(boolean unconditional) {
        canvas.requestStop();
    }

    /** Sets the given audio bits when on is not 0, else clears them. */
    public static void setAudio(int bits, int on) {
        if (on != 0) {
            audioMode |= bits;
        } else {
            audioMode &= ~bits;
        }
    }

    /** Frees the sound before exit. */
    public static void shutdown() {
        SoundPlayer.stopAll();
    }
}
