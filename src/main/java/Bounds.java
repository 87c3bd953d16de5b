/** The playfield, in screen units. */
public class Bounds {

	public static int width = 176;

	public static int height = 208;
}
