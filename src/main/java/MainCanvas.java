import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas implementing the main loop, key handling, and all
 * drawing helpers. Acts as the game-engine core for the whole MIDlet.
 */
public final class MainCanvas extends FullCanvas implements Runnable {

    /** Application version, read from the MIDlet-Version property. */
    public static String appVersion = "1.0";

    /** Draws a debug marker when enabled or after the cheat code is entered. */
    public static boolean debugOverlay = false;

    /** Set once init() has run. */
    public static boolean initialized = false;

    /** When true, use altFramePeriod for timing. */
    public static boolean altTiming = false;

    /** Logical screen size; recomputed from the canvas size in init(). */
    public static int halfWidth = 176;
    /**
     * Starting values only; init() overwrites both with half the canvas size. A 352x416 canvas
     * gives 176x208, which matches the back buffer.
     */
    public static int halfHeight = 208;

    public static int altFramePeriod = 50; // milliseconds for alt timing path
    public static int framePeriod = 100; // milliseconds

    /** Returns the current frame delay, driven off a static flag. */
    public static final int getFramePeriod() {
        return altTiming ? altFramePeriod : framePeriod;
    }

    /**
     * This is computed once, when the class loads. With framePeriod 100 it is 10, and it does not
     * follow later changes to altTiming or the periods.
     */
    public static int fps = 1000 / getFramePeriod();

    /** Singleton — set in the constructor. */
    public static MainCanvas instance;

    public GameMIDlet midlet;

    public boolean suspended;
    public boolean stopRequested;

    // game state
    public static int lastKey;
    public static int keyState = 0;

    public Engine scene;

    public static int frameCount;

    /** When set, a wake is requested every frame while no target is pending. */
    public boolean hideArmed = false;

    // resource prefixes are empty in this build
    public static String resourcePrefix = "";
    public static String imagePrefix = "";
    public static String dataPrefix = "";

    private static boolean soundOn = false;

    /** Back buffer used to render at native resolution before scaling. */
    public static Image backBuffer;

    public static Graphics backGraphics;

    /** Pixel strip used by the scale blitter. */
    public static int[] pixelRow;

    /** Scaled output strip, 352 pixels wide and 104 rows high. */
    public static int[] scaledPixels;

    // simple per-frame cheat-code accumulator
    private StringBuffer cheatBuffer = new StringBuffer(3);
    private boolean cheatEntry;

    /** Set when the midlet has been hidden; toggles on show/hide. */
    public static boolean hidden = false;

    /** Guards the double-event hide/show debounce. */
    public long lastEventTime = 0L;

    public MainCanvas(GameMIDlet m) {
        midlet = m;
        instance = this;

        init();

        Thread gameloop = new Thread(this);
        gameloop.start();
    }

    /** Reads the app version, sizes the screen and creates the engine and buffers. */
    public final void init() {
        appVersion = midlet.getAppProperty("MIDlet-Version");
        debugOverlay = GameMIDlet.debug;
        initialized = true;

        halfHeight = getHeight() >> 1;
        halfWidth = getWidth() >> 1;

        scene = new Engine();

        allocateBuffers();
    }

    /** Run one tick of game state. */
    public final void update() {
        if (suspended) {
            // Only the left soft key on its own resumes play. Pressing it replaces keyState with
            // exactly 1024, so any other bit set makes this test fail.
            if (getKeys() == 1024) {
                resumeGame();
                clearKeys();
            }
        } else {
            scene.update();
        }
    }

    /**
     * Draws the frame into the 176x208 back buffer and then blits it to
     * the real canvas at twice the width.
     */
    public final void paint(Graphics canvasGfx) {
        if ((backGraphics == null)) { return; }

        // Reset the back-buffer transform back to origin.
        int offsetX = -backGraphics.getTranslateX();
        int offsetY = -backGraphics.getTranslateY();
        backGraphics.translate(offsetX, offsetY);

        // Code that draws through GameMIDlet.graphics this frame lands in the back buffer, not on
        // the screen.
        GameMIDlet.graphics = backGraphics;

        backGraphics.setClip(0, 0, halfWidth, halfHeight);
        backGraphics.setColor(178412);
        backGraphics.fillRect(0, 0, halfWidth, halfHeight);

        if (suspended) {
            Font font = backGraphics.getFont();
            String msg = "SUSPENDED";
            int sw = font.stringWidth(msg);
            int sh = font.getHeight();
            // Subtraction binds tighter than the shift, so this is (halfWidth - sw) / 2. For
            // example, a 60-px label on a 176-px width starts at x 58.
            drawOutlinedText(backGraphics, msg, halfWidth - sw >> 1, halfHeight - sh >> 1, Graphics.TOP | Graphics.LEFT);
            // This label sits bottom-left, over the soft key that resumes play in update().
            drawOutlinedText(backGraphics, "RESUME", 2, halfHeight - sh - 2, Graphics.TOP | Graphics.LEFT);
        } else {
            try {
                scene.draw(backGraphics);
            } catch (Exception ex) {
                // swallow draw-time errors so a single bad frame can't kill the loop
            }
        }

        final String token = "C";
        if (debugOverlay) {
            backGraphics.setColor(0);
            backGraphics.fillRect(0, 0,
                                 backGraphics.getFont().stringWidth(token),
                                 backGraphics.getFont().getHeight());
            backGraphics.setColor(16777215);
            backGraphics.drawString(token, 0, 0, 0);
        }

        // Blit the back buffer to the real screen.
        blitScaled(canvasGfx);
    }

    /**
     * Push the backing image to the real device screen, doubling every
     * pixel horizontally and placing each source row on every other output
     * row. Works on 52-row strips so the temporary buffers stay small.
     */
    public static final void blitScaled(Graphics target) {
        // Four strips of 52 rows cover all 208 rows of the back buffer. Each scaled strip fills
        // the whole 352x104 scaledPixels array.
        final int STRIP_ROWS = 52;

        int[] strip = pixelRow;
        int[] out = scaledPixels;

        for (int strip_y = 0; strip_y < 4; ++strip_y) {
            int src_y = strip_y * STRIP_ROWS;

            // Fetch a strip of rows from the backing image.
            backBuffer.getRGB(strip, 0, 176, 0, src_y, 176, STRIP_ROWS);

            // Duplicate each pixel horizontally for a 2x scale.
            for (int i = 0; i < STRIP_ROWS; ++i) {
                // Source rows are packed 176 ints apart. The output row starts at i * 704, which
                // is every second 352-wide row.
                int src_row = i * 176;
                int dst_row = i * 352;
                // Odd output rows are never written, so they keep the zeros from allocation. With
                // processAlpha false, they draw as black lines.
                dst_row <<= 1;

                int col = 0;
                while (col < 176) {
                    int c = strip[src_row++];
                    out[dst_row++] = c;
                    out[dst_row++] = c;
                    ++col;
                }
            }

            // Blast the scaled strip to the framebuffer.
            target.drawRGB(scaledPixels, 0, 352, 0, src_y * 2,
                           352, STRIP_ROWS * 2, false);
        }
    }

    private static long nextWakeTime;

    /** Runs the pending sound action once its wake time has passed or a wake was requested. */
    public static final void wakeIfDue() {
        long now = System.currentTimeMillis();
        // nextWakeTime starts at 0, so the first call fires at once. After that, only
        // wakeRequested fires it, until something sets a new time.
        if (now > nextWakeTime || SoundPlayer.wakeRequested) {
            SoundPlayer.wakeRequested = false;
            nextWakeTime = Long.MAX_VALUE;
            // While sound is paused, the wake is consumed and the pending cue is not played.
            if (SoundPlayer.paused) {
                return;
            }
            MainCanvas.instance.runPendingAction();
        }
    }

    public long frameStart;

    /** Main loop entry. Sleeps off the remainder of the frame period. */
    public final void run() {
        while (!stopRequested) {
            frameStart = System.currentTimeMillis();

            update();

            repaint();
            serviceRepaints();

            ++frameCount;
            // The counter resets when it reaches Integer.MAX_VALUE, so the next increment never
            // wraps it negative.
            if (frameCount >= Integer.MAX_VALUE) frameCount = 0;

            // While hideArmed is set and nothing is pending, a wake is requested every frame, so
            // wakeIfDue runs the pending action each frame.
            if (hideArmed && pendingTarget == -1) {
                SoundPlayer.wakeRequested = true;
            }

            if (pendingTarget == -1) {
                wakeIfDue();
            }

            long elapsed = System.currentTimeMillis() - frameStart;

            // The loop sleeps only the remainder of the frame, so a 30 ms frame at period 100
            // sleeps 70 ms. A frame that runs long gets no sleep and no catch-up.
            if (elapsed < getFramePeriod()) {
                try {
                    Thread.sleep(getFramePeriod() - elapsed);
                } catch (InterruptedException eex) {
                    // ignore — the next frame will pick up any missed ticks
                }
            }
        }

        // Teardown runs only after the loop exits, and notifyDestroyed comes last so the scene is
        // released first.
        GameMIDlet.shutdown();
        releaseScene();
        midlet.notifyDestroyed();
    }

    // -- input -------------------------------------------------------------

    /** Set on resume; the next key press clears it and restarts the music. */
    public static boolean resumed = false;

    public final void keyPressed(int code) {
        // The first key after a resume re-enables sound and may restart the track. The same key is
        // still handled normally below.
        if (resumed) {
            SoundPlayer.paused = false;

            // restart the background track if a stage is live and nothing is pending
            if ((Engine.instance.current != null)
                && (pendingTarget == -1)
                && !Engine.instance.current.done) {
                SoundPlayer.soundId = 0;
                setPendingAction(5, 0, -1);

                SoundPlayer.play(5);
                Thread.yield();
            }

            resumed = false;
        }

        // Cheat-code accumulator: after '#', collect three characters and test for "22*"
        if (cheatEntry) {
            char ch = (char) code;
            cheatBuffer.append(ch);
            if (cheatBuffer.length() == 3) {
                String seq = cheatBuffer.toString();
                if (seq.equals("22*")) {
                    debugOverlay = true;
                }
                cheatBuffer.setLength(0);
                cheatEntry = false;
            }
        } else if (code == '#') {
            cheatEntry = true;
        }

        lastKey = code;

        // soft keys
        if (code == -6) { keyState = 1024; return; }
        if (code == -7) { keyState = 2048; return; }

        if (code == '*') { keyState = 4096; return; }
        if (code == '#') { keyState = 8192; return; }
        if (code == '0') { keyState = 16384; return; }
        if (code == '1') { keyState = 32768; return; }
        if (code == '3') { keyState = 65536; return; }
        if (code == '7') { keyState = 131072; return; }
        if (code == '9') { keyState = 262144; return; }

        // directions and fire, from the keypad or the arrow keys
        if (code == '2' || code == -1) { keyState |= 1; }
        if (code == '8' || code == -2) { keyState |= 2; }
        if (code == '4' || code == -3) { keyState |= 4; }
        if (code == '6' || code == -4) { keyState |= 8; }
        if (code == '5' || code == -5) { keyState |= 0x100; }
    }

    /** Clear all held keys on release. */
    public final void keyReleased(int key) {
        // Any single release clears every held key, not just the one released.
        lastKey = 0;
        keyState = 0;
    }

    /** Bitmask of every key currently held. */
    public static final int getKeys() {
        return keyState;
    }

    public static final boolean isKeyHeld(int key){
        return (keyState & key) != 0;
    }

    public static final boolean anyKeyHeld(){
        return getKeys() != 0;
    }

    public static final boolean isAltKeyHeld() {
        return isActionHeld(false);
    }

    /** With softKeyOnly set, only the first soft key counts; otherwise fire counts too. */
    public static final boolean isActionHeld(boolean softKeyOnly) {
        if (softKeyOnly) {
            // 0x400 is the 1024 bit set by the left soft key, and 0x100 is the fire bit.
            return (keyState & 0x400) != 0;
        }
        return (((keyState & 0x100) != 0)
            || ((keyState & 0x400) != 0));
    }

    public static final void clearKeys() {
        keyState = 0;
    }

    // -- lifecycle bridge ---------------------------------------------------

    /** True if the player has a live stage running in state 7. */
    public final boolean isGameRunning() {
        // The game counts as running only with a scene and stage present, Stage.currentId at -1,
        // and scene state 7.
        if ((scene == null)
            || (scene.current == null)
            || (Stage.currentId != -1)) {
            return false;
        }
        int state = scene.state;
        if (state != 7) {
            return false;
        }
        return true;
    }

    /**
     * Fired when the midlet is hidden. Debounced so that duplicate
     * hide events within 250 ms can't cause a double-pause.
     */
    public final void hideNotify() {
        // Sound is paused before the debounce check, so even a dropped duplicate hide still pauses
        // sound.
        SoundPlayer.paused = true;
        long now = System.currentTimeMillis();
        // Hide and show share lastEventTime, so a hide within 250 ms of a show is ignored as well.
        if (now - lastEventTime < 250L) {
            return;
        }
        lastEventTime = now;

        // A second accepted hide while already hidden only stops audio and disarms the per-frame
        // wake.
        if (hidden) {
            SoundPlayer.stopAll();
            hideArmed = false;
            return;
        }

        hidden = true;
        clearKeys();

        if (isGameRunning()) {
            if (!scene.current.done) {
                scene.suspend(true);
            }
        } else {
            pauseGame();
        }
    }

    /** Restore from hide state and unpause any sound/animation. */
    public final void showNotify() {
        long now = System.currentTimeMillis();
        lastEventTime = now;

        if (!hidden) {
            return;
        }

        resumeGame();
    }

    /** Called on hide to park audio. */
    public final void pauseGame() {
        SoundPlayer.stopAll();
        hideArmed = false;
    }

    /** Flag the game state so the loop knows to return to live play. */
    public final void resumeGame() {
        // resumed is always set at the end, so the next key press takes the resume branch in
        // keyPressed. Audio stays stopped until then.
        if (hidden) {
            hidden = false;

            // keep audio stopped and paused until the next key press
            if (!resumed) {
                SoundPlayer.stopAll();
                SoundPlayer.paused = true;
            }
        }

        resumed = true;
        suspended = false;
    }

    public final void requestStop() {
        stopRequested = true;
    }

    /** Dispose anything held by the current stage before exit. */
    public final void releaseScene() {
        if (Engine.instance != null) {
            if (Engine.instance.getCurrent() != null) {
                Engine.instance.getCurrent().release();
            }
        }
    }

    // -- file helpers -------------------------------------------------------

    public static final Image loadImage(String file) {
        Image ret = null;
        try {
            // Only IOException is turned into null. Other failures from createImage propagate to
            // the caller.
            ret = Image.createImage(imagePrefix + file);
        } catch (IOException ex) {
            // Missing asset: return null
            return null;
        }
        return ret;
    }

    public static final DataInputStream openResource(String name) {
        return new DataInputStream(Engine.instance.getClass().getResourceAsStream(resourcePrefix + name));
    }

    public static final DataFile openData(String key) {
        return new DataFile(dataPrefix + key);
    }

    // -- render helpers -----------------------------------------------------

    public static final void setClipToScreen(Graphics gfx) {
        gfx.setClip(0, 0, halfWidth, halfHeight);
    }

    /**
     * Blit a source rect of an image to a position. With scale 0 the
     * destination rect is clipped and the whole image is offset; any other
     * value only resets the clip to the screen.
     */
    public static final void drawImageRegion(Graphics gfx, Image img,
            int sx, int sy, int sw, int sh,
            int scale,
            int dx, int dy, int anchor) {
        // The whole image is drawn offset so that (sx, sy) lands on (dx, dy), with the clip cut to
        // the sw x sh destination. The clip is left narrowed afterwards.
        if (scale == 0) {
            gfx.setClip(dx, dy, sw, sh);
            gfx.drawImage(img, dx - sx, dy - sy, anchor);
            return;
        }
        setClipToScreen(gfx);
    }

    /** Draw a string with a 1-px black outline for readability over busy art. */
    public static final void drawOutlinedText(Graphics gfx, String s,
            int x, int y, int anchor) {
        setClipToScreen(gfx);

        // The four diagonal copies are drawn first, so the final coloured pass sits on top of the
        // black outline.
        gfx.setColor(0);
        gfx.drawString(s, x - 1, y - 1, anchor);
        gfx.drawString(s, x - 1, y + 1, anchor);
        gfx.drawString(s, x + 1, y - 1, anchor);
        gfx.drawString(s, x + 1, y + 1, anchor);
        gfx.setColor(16776960);
        gfx.drawString(s, x, y, anchor);
    }

    // -- audio --------------------------------------------------------------

    /** Returns the sound flag toggled by toggleSound(). */
    public static final boolean isSoundOn() {
        return soundOn;
    }

    public static final void setSoundOn(boolean flag) {
        soundOn = flag;
        if (soundOn) {
            GameMIDlet.audioMode = 3;
        } else {
            GameMIDlet.setAudio(3, 0);
        }
    }

    // -- pending sound queue ------------------------------------------------

    public int pendingAction = -1;
    public int pendingTarget = -1;

    /** Schedule an audio cue to be played by wakeIfDue(). */
    public final void setPendingAction(int action, int action2, int target) {
        pendingAction = action;
        pendingTarget = target;
        // Clearing wakeRequested means the new cue waits for the next timed or requested wake.
        SoundPlayer.wakeRequested = false;
    }

    public final void runPendingAction() {
        // Only actions 5, 6 and 7 reach play(). Anything below 5 or from 8 up is ignored.
        if (pendingAction < 5) {
            return;
        }

        if (pendingAction >= 8) {
            return;
        }

        SoundPlayer.play(pendingAction);
    }

    public final void stopAudio() {
        SoundPlayer.stopAll();
    }

    public final void toggleSound() {
        setSoundOn(!soundOn);
        // When the flag ends up true, the pending cue is replayed, unless there is no stage or the
        // stage is done. When it ends up false, audio stops.
        if (soundOn) {
            if (Engine.instance.current == null) {
                return;
            }
            if (Engine.instance.current.done) {
                return;
            }
            runPendingAction();
        } else {
            stopAudio();
        }
    }

    /** Stop the game and leave the user at a web-browser URL. */
    public final void quitToUrl() {
        releaseScene();
        openUrl(GameMIDlet.quitUrl);
        midlet.destroyApp(true);
    }

    /** Open a link selected from the in-game URL menu. */
    public final void openSelectedUrl() {
        releaseScene();
        // urlIndex must be a valid index into GameMIDlet.urls.
        openUrl(GameMIDlet.urls[GameMIDlet.urlIndex]);
        midlet.destroyApp(true);
    }

    // -- small helpers ------------------------------------------------------

    /** Convert frames to ms under the current frame period. */
    public static final int framesToMs(int ticks) {
        // 5 frames at 100 ms give 5 * 100 = 500 ms. Tick counts above about 21 million overflow
        // the product.
        return ticks * getFramePeriod();
    }

    /** Identity pass-through. */
    public static final int asIs(int value) {
        return value;
    }

    // -- URL launcher -------------------------------------------------------

    public final void openUrl(String url) {
        stopAudio();
        try {
            midlet.platformRequest(url);
        } catch (Exception ex) {
            // swallow — we're on the way out anyway
        }
    }

    private final void allocateBuffers() {
        // The back buffer is always 176x208, whatever the canvas size. pixelRow holds one 52-row
        // source strip of 9152 ints.
        backBuffer = Image.createImage(176, 208);
        backGraphics = backBuffer.getGraphics();
        pixelRow = new int[176 * 52];
        scaledPixels = new int[352 * 104]; // one 52-row strip at 2x
    }

}
