/**
 * Static helpers for two-element int arrays used as x,y vectors. create, of, copyOf, fixedCopy,
 * add, subtract, scale, divide, rotate and negate return new arrays, while set, setXY and swap
 * write into their arguments, so they change shared vectors such as an actor's pos in place.
 * Arithmetic goes through MathUtil's addFixed, subFixed, mulFixed and divFixed, and length takes
 * MathUtil.sqrt of the summed squares. rotate computes x' = cos·x − sin·y and y' = sin·x + cos·y,
 * with cos and sin in mulFixed's units.
 */
public final class Vec2Util { 	

	public static final int[] create() {
		return new int[2];
	}

	public static final int[] copyOf(int[] src) {
		int[] dst = create();
		Vec2Util.set(dst, src);
		return dst;
	}
	
 	public static final int[] of(int x, int y) {
		int[] vec2 = create();
		vec2[0] = x;
		vec2[1] = y;
		return vec2;
	}
 	
 	public static final int[] fixedCopy(int[] vec2) {
		return of(MathUtil.fromInt(vec2[0]), MathUtil.fromInt(vec2[1]));
	}
 	
	public static final void set(int[] dst, int[] src) {
		dst[0] = src[0];
		dst[1] = src[1];
	}
	
	public static final void setXY(int[] vec2, int x, int y) {
		vec2[0] = x;
		vec2[1] = y;
	}
	
	public static final void swap(int[] va, int[] vb) {
		int xTmp = va[0];
		int yTmp = va[1];

		va[0] = vb[0];
		va[1] = vb[1];

		vb[0] = xTmp;
		vb[1] = yTmp;
 	}
	
 	public static final int[] add(int[] vec1, int[] vec2) {
		int[] vec = new int[2];
		vec[0] = MathUtil.addFixed(vec1[0], vec2[0]);
		vec[1] = MathUtil.addFixed(vec1[1], vec2[1]);
		return vec;
	}

	public static final int[] subtract(int[] vec1, int[] vec2) {
		int[] vec = new int[2];
		vec[0] = MathUtil.subFixed(vec1[0], vec2[0]);
		vec[1] = MathUtil.subFixed(vec1[1], vec2[1]);
		return vec;
	}

	public static final int[] scale(int[] vec2, int scalar) {
		int[] vec = new int[2];
		vec[0] = MathUtil.mulFixed(vec2[0], scalar);
		vec[1] = MathUtil.mulFixed(vec2[1], scalar);
		return vec;
	}

	public static final int[] divide(int[] vec2, int scalar) {
		return of(MathUtil.divFixed(vec2[0], scalar), MathUtil.divFixed(vec2[1], scalar));
	}
 	
	public static final int length(int[] src) {
		return MathUtil.sqrt( MathUtil.square(src[0]) + MathUtil.square(src[1]));
	}
	
	/** ▼ cos/sin 값으로 회전 */
	public static final int[] rotate(int[] vec2, int cos, int sin) {
		return of(MathUtil.mulFixed(cos, vec2[0]) - MathUtil.mulFixed(sin, vec2[1]),
				MathUtil.mulFixed(sin, vec2[0]) + MathUtil.mulFixed(cos, vec2[1]));
	}
	
 	public static final int[] negate(int[] vec2) {
		return of(-vec2[0], -vec2[1]);
	}
	
}
