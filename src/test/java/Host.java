import org.microemu.app.Headless;

/** Starts the game in MicroEmulator's Headless host inside the test JVM, as the README's start does. */
public class Host {

    public static MainCanvas start() throws InterruptedException {
        Headless.main(new String[] { "--resizableDevice", "352", "416", "--propertiesjad", "game.jad",
                "--appclassloader", "system", "GameMIDlet" });
        frames(2);
        return MainCanvas.instance;
    }

    /** Waits until n whole frames have run after this call. */
    public static void frames(int n) throws InterruptedException {
        int end = MainCanvas.frameCount + n + 1;
        for (int i = 0; i < 50 * (n + 1) && MainCanvas.frameCount < end; ++i) {
            Thread.sleep(10);
        }
    }
}
