/**
 * 
 * <p>
 * 标题:MathUtil
 * </p>
 * 
 * <p>
 * 说明:定点数学计算（12位小数）
 * </p>
 * 
 */
public abstract class MathUtil
{

	public MathUtil()
	{
	}

	// rounds x, then extracts the integer portion
	/**
	 * 四舍五入后提取x中的整数部分
	 * 
	 * @param x
	 * @return
	 */
	public static final int toInt(int x)
	{
		// Adds half a unit before the shift: 1.5 (6144) becomes 8192 and yields 2, while 1.25
		// (5120) yields 1.
		return roundTo(x, 0) >> fracBits;
	}

	/**
	 * 将整数x转换为定点数
	 * 
	 * @param x
	 * @return
	 */
	public static final int fromInt(int x)
	{
		// 3 becomes 12288; magnitudes of 2^19 or more overflow the int.
		return x << fracBits;
	}

	/**
	 * 决定两个值是否共享同一块
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	public static final boolean sameBlock(int a, int b)
	{
		// True when both values fall in the same aligned run of 64, so 70 and 100 match but 60 and
		// 70 do not.
		if(a >> 6 == b >> 6)
			return true;
		return false;
	}

	// return the max of a and b
	/**
	 * 返回a与b中最大的数
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	public static final int maxOf(int a, int b)
	{
		return a >= b ? a : b;
	}

	// return the min of a and b
	/**
	 * 返回a与b中最小的数
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	public static final int minOf(int a, int b)
	{
		return b >= a ? a : b;
	}

	// round to the 10^-decimal's place
	/**
	 * 按10^-decimal位四舍五入
	 * 
	 * @param x
	 * @param decimal
	 * @return
	 */
	public static final int roundTo(int x, int decimal)
	{
		int k = 10;

		for(int i = 0; i < decimal; i++)
			k *= 10;

		// With decimal 0 this is 5 / 10, i.e. 2048, half a unit; each extra decimal divides it by
		// ten.
		int temp = divFixed(fromInt(5), fromInt(k));

		if(x < 0)
			temp = -temp;

		return x + temp;
	}

	/**
	 * 定点乘法. 操作数过大时先右移以防溢出, 此时会损失精度.
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public static final int mulFixed(int x, int y)
	{
		boolean negative = false;
		int shifts = fracBits;
		int msk = mask;

		// shortcut when one operand has no fractional part
		if((x & msk) == 0)
		{
			return (x >> shifts) * y;
		}

		if((y & msk) == 0)
		{
			return (y >> shifts) * x;
		}

		// result is negative when the signs differ
		if((x < 0 && y > 0) || (x > 0 && y < 0))
			negative = true;

		// force positive
		if(x < 0)
			x = -x;
		if(y < 0)
			y = -y;

		// shift both operands down until the product can't overflow
		while(maxOf(x, y) >= 1 << (31 - shifts))
		{
			x >>= 1;
			y >>= 1;
			msk >>= 1;
			shifts--;
		}

		// Splits each operand into whole and fractional bits and sums the four partial products,
		// each rescaled to the current fractional width.
		int result = ((x >> shifts) * (y >> shifts) << shifts)
				+ ((x & msk) * (y & msk) >> shifts)
				+ ((x & ~msk) * (y & msk) >> shifts)
				+ ((x & msk) * (y & ~msk) >> shifts);

		// Each halving above dropped one fractional bit, so the result is shifted back up to 12
		// fractional bits.
		result = result << (fracBits - shifts);

		// A sign flip from overflowing the positive product is reported as an exception.
		if(result < 0)
			throw new ArithmeticException("Overflow");

		if(negative)
			return -result;
		else
			return result;
	}

	/**
	 * 固定点整数除法
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public static final int divFixed(int x, int y)
	{
		boolean negative = false;
		int scale = fracBits;

		if(y == one)
		{
			return x;
		}

		if((y & mask) == 0)
		{
			// A whole-number divisor divides directly; a zero divisor throws ArithmeticException
			// from Java's integer division.
			return x / (y >> scale);
		}

		if((x < 0 && y > 0) || (x > 0 && y < 0))
			negative = true;

		// force positive
		if(x < 0)
			x = -x;
		if(y < 0)
			y = -y;

		// Halves both operands until x can be shifted left by the remaining fractional bits
		// without overflowing.
		while(maxOf(x, y) >= 1 << (31 - scale))
		{
			x >>= 1;
			y >>= 1;
			scale--;
		}
		// For 3.0 / 1.5: (12288 << 12) / 6144 = 8192, which is 2.0.
		int result = ((x << scale) / y) << (fracBits - scale);

		if(negative)
			return -result;

		return result;
	}

	/**
	 * 固定添加
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public static final int addFixed(int x, int y)
	{
		return x + y;
	}

	/**
	 * 固定减法
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public static final int subFixed(int x, int y)
	{
		return x - y;
	}

	/**
	 * 返回 x 得绝对值
	 * 
	 * @param x
	 * @return
	 */
	public static final int absFixed(int x)
	{
		if(x < 0)
			return -x;
		return x;
	}

	/**
	 * 返回 x 得平方
	 * 
	 * @param x
	 * @return
	 */
	public static final int square(int x)
	{
		return mulFixed(x, x);
	}

	/**
	 * 用牛顿迭代求 Sqrt(y) 的近似值
	 * 
	 * @param y
	 * @param times
	 * @return
	 */
	public static final int sqrtIterate(int y, int times)
	{
		if(y < 0)
			throw new ArithmeticException("Bad Input");

		if(y == 0)
			return 0;

		// Starts from (y + 1) / 2; sqrt(4.0) goes 10240, then 8396, closing on 8192.
		int z = (y + one) >> 1;

		// Newton step: z = (z + y / z) / 2
		for(int i = 0; i < times; i++)
			z = (z + divFixed(y, z)) >> 1;

		if(z < 0)
			throw new ArithmeticException("Overflow");

		return z;
	}

	/**
	 * 得到 Sqrt，固定sqrtIterate(y,16);
	 * 
	 * @param y
	 * @return
	 */
	public static final int sqrt(int y)
	{
		return sqrtIterate(y, 16);
	}

	/**
	 * Twelve fractional bits: one is 1 << 12 and mask keeps the fractional part.
	 */
	private static int fracBits = 12;
	private static int one = 4096;
	private static int mask = 0xfff;
	private static int sinTerm = 0x3284;
	private static int table[];

	static
	{
		table = (new int[] { one, 11134, 30266, 82270, 223636 });
	}
}
