/** Fixed-point numbers with 8 fraction bits. */
public class Fixed {

	public static int toFixed(int n) {
		return n << 8;
	}

	/** Whole part, rounded down. */
	public static int toInt(int f) {
		return f >> 8;
	}
}
