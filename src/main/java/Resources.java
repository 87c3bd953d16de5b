import javax.microedition.lcdui.Image;

/** Shared art: the sprite bank and the ball image. */
public class Resources {

	/** The sprite bank. */
	public static Resources sprites = new Resources();

	public static Image bulletImage = MainCanvas.loadImage("/bullet.png");

	/** Sprite id's animation, from sprite<id>.png. */
	public Sprite getSprite(int id) {
		return new Sprite(MainCanvas.loadImage("/sprite" + id + ".png"));
	}
}
