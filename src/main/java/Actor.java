import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Anything on a stage: where it is, what it fires and the marks it plots. */
public class Actor {

	/** Marks plotted for the next shot, which takes them over. */
	public static Vector plotted = new Vector();

	/** Position in fixed-point units. */
	public int[] position = Vec2.create();

	/** Launch point in fixed-point units. */
	public int[] launchPoint = Vec2.create();

	/** Shots left. */
	public int shots;

	/** Set when the actor leaves the stage. */
	public boolean done;

	/** Shot speed, fixed-point units per frame. */
	public int power;

	/** The stage that holds the actor. */
	public Stage stage;

	/** Marks this actor draws. */
	public Vector marks = new Vector();

	public Actor(Bounds bounds) {
	}

	public void update() {
	}

	public void draw(Graphics gfx) {
		drawBase(gfx);
	}

	/** Kicks the actor back, 4 units down. */
	public void recoil() {
		position[1] += Fixed.toFixed(4);
	}

	/** Records a mark for the next shot. */
	public void plotPoint(int[] point) {
		plotted.addElement(Vec2.copy(point));
	}

	/** Draws the actor's marks as white dots. */
	public void drawBase(Graphics gfx) {
		MainCanvas.setClipToScreen(gfx);
		gfx.setColor(16777215);
		for (int i = 0; i < marks.size(); ++i) {
			int[] mark = (int[]) marks.elementAt(i);
			gfx.fillRect(Fixed.toInt(mark[0]) - 1, Fixed.toInt(mark[1]) - 1, 2, 2);
		}
	}
}
