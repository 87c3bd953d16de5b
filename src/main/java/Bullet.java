import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The ball: flies along the marks plotted for it and leaves at the last one. */
public class Bullet extends Actor {

	/** Ball image. */
	public Image image;

	/** Takes over the plotted marks and starts at the first. */
	public Bullet(Image image, boolean done, int power) {
		super(null);
		this.image = image;
		this.done = done;
		this.power = power;
		marks = plotted;
		plotted = new Vector();
		Vec2.assign(position, (int[]) marks.elementAt(0));
	}

	/** Moves power units toward the next mark, dropping each mark reached. */
	public void update() {
		int[] mark = (int[]) marks.elementAt(0);
		position[0] = approach(position[0], mark[0]);
		position[1] = approach(position[1], mark[1]);
		if (position[0] == mark[0] && position[1] == mark[1]) {
			marks.removeElementAt(0);
			if (marks.isEmpty()) { done = true; }
		}
	}

	/** Draws the marks ahead, then the ball. */
	public void draw(Graphics gfx) {
		drawBase(gfx);
		gfx.drawImage(image, Fixed.toInt(position[0]), Fixed.toInt(position[1]),
				Graphics.HCENTER | Graphics.VCENTER);
	}

	private int approach(int from, int to) {
		if (to - from > power) { return from + power; }
		if (from - to > power) { return from - power; }
		return to;
	}
}
