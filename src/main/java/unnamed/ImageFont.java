/*
 * Gives a glyph file only for type 1 and null for any other, with glyph spacing 8 for map 1 and 5
 * otherwise.
 */
package unnamed;

public final class ImageFont extends BinImageFont
{
	public final String getGlyphPath(int type)
	{
		switch(type) 
		{
		case 1: return "/gfx/font.bin";
		default: return null;
		}
	}

	public final int getGlyphSpacing(int map) 
	{
		switch(map) 
		{
		case 1: return 8;
		default: return 5;
		}
	}
}
