/*
 * Reads and writes integers in byte arrays: the methods that take an offset are big-endian, and
 * the one-argument readers are little-endian and always start at index 0.
 */
package unnamed;

public final class ByteUtils
{
	public static final int readUnsignedByte(byte[] array, int offset)
	{
		return (array[offset] & 0xFF);
	}

	/**
	 * Bytes 0x12, 0x34 give 0x1234 (4660); the result always lies in 0-65535.
	 */
	public static final int readShortAt(byte[] array, int offset)
	{
		return (array[offset + 0] & 0xFF) << 8 | array[offset + 1] & 0xFF;
	}

	public static final int readInt(byte[] array, int offset)
	{
		return (array[offset + 0] & 0xFF) << 24 | (array[offset + 1] & 0xFF) << 16 | (array[offset + 2] & 0xFF) << 8 | ( array[offset + 3] & 0xFF);
	}

	/**
	 * Masking and then casting back returns array[0] unchanged, so values above 127 come back
	 * negative.
	 */
	public static final byte readByte(byte[] array)
	{
		return (byte)(array[0] & 0xFF);
	}

	/**
	 * Bytes 0x34, 0x12 give 0x1234; the short cast turns results with the top bit set negative.
	 */
	public static final short readShort(byte[] array)
	{
		return (short)((array[1] & 0xFF) << 8 | array[0] & 0xFF);
	}

	public static final int readInt(byte[] array)
	{
		return (array[3] & 0xFF) << 24 | (array[2] & 0xFF) << 16 | (array[1] & 0xFF) << 8 | array[0] & 0xFF;
	}

	public static final void writeShort(byte[] data, int offset, int value)
	{
		data[offset] = (byte)(value >> 8);
		data[offset + 1] = (byte)(value);
	}

	/**
	 * Writes only the low 24 bits, high byte first, and drops any higher bits.
	 */
	public static final void writeInt24(byte[] data, int offset, int value)
	{
		data[offset] = (byte)(value >> 16);
		data[offset + 1] = (byte)(value >> 8);
		data[offset + 2] = (byte)(value);
	}

	public static final void writeInt(byte[] data, int offset, int value)
	{
		data[offset] = (byte)(value >> 24);
		data[offset + 1] = (byte)(value >> 16);
		data[offset + 2] = (byte)(value >> 8);
		data[offset + 3] = (byte)(value);
	}
}
