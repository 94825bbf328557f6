/*
 * A menu element that only takes up the given width and height; draw paints nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuTitle extends MenuElement
{
	public MenuTitle(int width, int height)
	{
		this.width  = width;
		this.height = height;
	}
	
	public final void draw(Graphics graphics, int x, int y, int anchor)
	{
	}
}
