/** Vectors as int[2]: x at 0, y at 1. */
public class Vec2 {

	public static int[] create() {
		return new int[2];
	}

	public static void set(int[] v, int x, int y) {
		v[0] = x;
		v[1] = y;
	}

	/** Copies from into to. */
	public static void assign(int[] to, int[] from) {
		to[0] = from[0];
		to[1] = from[1];
	}

	public static int[] copy(int[] v) {
		return new int[] { v[0], v[1] };
	}

	/** Adds d to v. */
	public static void add(int[] v, int[] d) {
		v[0] += d[0];
		v[1] += d[1];
	}
}
