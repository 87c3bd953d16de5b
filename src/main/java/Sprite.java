import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An animation: a strip of square frames side by side in one image. */
public class Sprite {

	public Image image;

	/** Side of a frame. */
	public int size;

	/** Frame shown now. */
	public int frame;

	public Sprite(Image image) {
		this.image = image;
		size = image.getHeight();
	}

	/** Steps to the next frame, back to the first after the last. */
	public void update() {
		frame = (frame + 1) % (image.getWidth() / size);
	}

	/** Draws the current frame centred on x, y. */
	public void draw(Graphics gfx, int x, int y) {
		MainCanvas.drawImageRegion(gfx, image, frame * size, 0, size, size, 0,
				x - size / 2, y - size / 2, Graphics.TOP | Graphics.LEFT);
	}
}
