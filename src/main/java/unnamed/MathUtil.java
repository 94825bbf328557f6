/*
 * Integer fixed-point arithmetic with 16 fractional bits, as Creep.loadStats uses it for hit
 * points and kill rewards.
 */
package unnamed;

public final class MathUtil
{
	private static final int FRACTION_BITS = 16;

	public static final int toFixed(int value)
	{
		return value << FRACTION_BITS;
	}

	public static final int fromFixed(int value)
	{
		return value >> FRACTION_BITS;
	}

	public static final int multiply(int a, int b)
	{
		return (int)(((long)a * b) >> FRACTION_BITS);
	}

	public static final int divide(int a, int b)
	{
		return (int)(((long)a << FRACTION_BITS) / b);
	}
}
