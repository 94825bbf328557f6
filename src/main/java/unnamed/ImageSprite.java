/*
 * Adapts an LCDUI Image to the menu element interface: its size is copied from the image at
 * construction, and draw passes the anchor straight to Graphics.drawImage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite extends MenuElement
{
	private Image image;

	public ImageSprite(Image i)
	{
		image = i;
		width = image.getWidth();
		height = image.getHeight();
	} // ImageSprite()

	public final void draw(Graphics g, int x, int y, int anchor)
	{
		g.drawImage(image, x, y, anchor);
	} // ImageSprite.draw()
} // ImageSprite
