/*
 * Wraps an Image with its own width, height and drawing offset. The image is placed by anchor
 * flags measured against that stored size rather than the image's real size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFrame
{
	private short offsetX = 0;
	private short offsetY = 0;
	
	public short width = 0;
	public short height = 0;
	
	public Image image;
	
	public ImageFrame(Image image, short offsetX, short offsetY, short width, short height)
	{
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = width;
		this.height = height;
		this.image = image;
	}
	
	public final short getImageHeight()
	{
		return (short)image.getHeight();
	}
	
	/**
	 * The anchor is resolved here, then the image is drawn TOP|LEFT with the offset added; width
	 * 20 with HCENTER at x 100 draws at 90 + offsetX.
	 */
	public final void draw(Graphics graphics, int x, int y, int anchor)
	{
		if ((anchor & Graphics.HCENTER) != 0)
			x -= width >> 1;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= width;
		
		if ((anchor & Graphics.VCENTER) != 0)
			y -= height >> 1;
		else if ((anchor & Graphics.BOTTOM) != 0)
			y -= height;
		
		graphics.drawImage(image, x + offsetX, y + offsetY, Graphics.LEFT | Graphics.TOP);
	}
}
