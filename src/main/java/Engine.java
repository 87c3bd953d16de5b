import javax.microedition.lcdui.Graphics;

/** Runs the current stage and holds the game state. */
public class Engine {

    /** The one engine. */
    public static Engine instance;

    /** The stage in play. */
    public Stage current;

    /** Game state; 7 while a stage is played. */
    public int state;

    /** Starts the first stage and queues its background track. */
    public Engine() {
        instance = this;
        current = new Stage();
        state = 7;
        MainCanvas.instance.setPendingAction(5, 0, -1);
    }

    public Stage getCurrent() {
        return current;
    }

    public void update() {
        current.update();
    }

    public void draw(Graphics gfx) {
        current.draw(gfx);
    }

    /** Suspends the game, stopping its sound, or resumes it with false. */
    public void suspend(boolean flag) {
        MainCanvas.instance.suspended = flag;
        if (flag) {
            SoundPlayer.stopAll();
        }
    }
}
