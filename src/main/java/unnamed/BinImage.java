package unnamed;

import java.io.DataInputStream;

// Эта структура представляет собой
// графику, закодированную как байт-мап.
//
// В read() передаётся полная длина записи
// вместе с заголовком.
public final class BinImage
{
	public byte [] pixels;
	public short rowBytes, rowCount;
	public short transparentIndex,
		startX, startY,
		frameWidth; // При загрузке по умолчанию = rowBytes
	public short frameHeight;	   // При загрузке по умолчанию = rowCount

	public BinImage()
	{
		rowBytes = rowCount = 0;
		transparentIndex = -1;
		startX = startY = frameHeight = frameWidth = 0;
		pixels = null;
	} // BinImage()

	public static final BinImage read(DataInputStream is, int length)
	{
		BinImage retVal = null;
		
		try
		{
			retVal = new BinImage();
			
			byte [] buffer = new byte[2]; // Ширина строки в байтах
			short i;
			is.readFully(buffer, 0, 2);
			retVal.rowBytes = (short)ByteUtils.readShortAt(buffer, 0);

			// Читаем число байтов характеристик
			i = is.readByte();
			if (i > 0)
			{
				byte [] properties = new byte[i];

				// Читаем характеристики
				is.readFully(properties);

				int index = 0, end = properties.length;
				while (index < end)
					switch (properties[index++])
					{
						case 0:
							retVal.transparentIndex = (short)ByteUtils.readUnsignedByte(properties, index);
							index += 1;
							break;
						case 1:
							retVal.startX = (short)ByteUtils.readShortAt(properties, index);
							index += 2;
							retVal.startY = (short)ByteUtils.readShortAt(properties, index);
							index += 2;
							break;
						case 3:
							retVal.frameWidth = (short)ByteUtils.readShortAt(properties, index);
							index += 2;
							retVal.frameHeight = (short)ByteUtils.readShortAt(properties, index);
							index += 2;
							break;
					} // switch
			} // if

			if (length <= 0)
				throw new Exception("BinImage::read - length error!");

			// Оставшиеся байты делим на число байтов в строке
			// и получаем число строк.
			retVal.rowCount = (short)((length - 2 - 1 - i) / retVal.rowBytes);
			retVal.pixels = new byte[retVal.rowCount * retVal.rowBytes];

			// Читаем основной блок данных...
			is.readFully(retVal.pixels);
			
			// Установим умолчательные значения...
			if (retVal.frameWidth == 0)
				retVal.frameWidth = retVal.rowBytes;
			
			if (retVal.frameHeight == 0)
				retVal.frameHeight = retVal.rowCount;
		} // try
		catch (Exception ex)
		{
			retVal = null;
			Log.log("BinImage::read - " + ex);
		} // catch

		return retVal;
	} // read()
} // BinImage
