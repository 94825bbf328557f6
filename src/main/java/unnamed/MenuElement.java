/*
 * Base for menu items, with a visible flag, a size and an abstract anchored draw. show sets
 * visible and ignores its delay, and getAnchor always returns TOP|HCENTER.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class MenuElement
{
	public boolean 			visible = false;
	public int 				width = 0;
	public int 				height = 0;
	
	public final void show(int delay) 
	{
		visible = true;
	}
	
	public abstract void draw(Graphics graphics, int x, int y, int anchor);
	
	public final int getAnchor()
	{
		return Graphics.TOP | Graphics.HCENTER;
	}
	
	public final boolean intersects(int itemY, int areaY, int areaHeight)
	{
		if(itemY >= areaY + areaHeight) return false;
		if(itemY + height < areaY) return false;
		return true;
	}
}
