/*
 * Gives a font file only for type 1 and null for any other, with character spacing 8 for font 1
 * and 5 otherwise.
 */
package unnamed;

public final class ImageFont extends BinImageFont
{
	public final String getFontPath(int type)
	{
		switch(type) 
		{
		case 1: return "/gfx/font.bin";
		default: return null;
		}
	}

	public final int getFontSpacing(int index) 
	{
		switch(index) 
		{
		case 1: return 8;
		default: return 5;
		}
	}
}
