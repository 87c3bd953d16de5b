import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** A level: the actors in play, updated and drawn in order. */
public class Stage {

    /** Id of the stage being loaded; -1 while none is. */
    public static int currentId = -1;

    /** Set once the stage is over. */
    public boolean done;

    public Vector actors = new Vector();

    /** Sets up the shooter with its shots and their power. */
    public Stage() {
        Shooter shooter = new Shooter(new Bounds());
        shooter.shots = 10;
        shooter.power = Fixed.toFixed(12);
        add(shooter);
    }

    public void add(Actor actor) {
        actor.stage = this;
        actors.addElement(actor);
    }

    /** Updates every actor and drops those that are done. */
    public void update() {
        Actor[] list = snapshot();
        for (int i = 0; i < list.length; ++i) {
            list[i].update();
            if (list[i].done) {
                actors.removeElement(list[i]);
            }
        }
    }

    public void draw(Graphics gfx) {
        Actor[] list = snapshot();
        for (int i = 0; i < list.length; ++i) {
            list[i].draw(gfx);
        }
    }

    /** Drops every actor and ends the stage. */
    public void release() {
        actors.removeAllElements();
        done = true;
    }

    private Actor[] snapshot() {
        synchronized (actors) {
            Actor[] list = new Actor[actors.size()];
            actors.copyInto(list);
            return list;
        }
    }
}
