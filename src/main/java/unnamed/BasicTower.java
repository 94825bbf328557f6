/*
 * Draws two frames as one menu element: the first at the caller's anchor, and the second at a
 * point on the first chosen by the constructor's anchor. Its size is the larger width and the
 * larger height of the two.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BasicTower extends MenuElement
{
	private ImageFrame 	first;
	private ImageFrame 	second;
	private int			anchor = 0;
	
	public BasicTower(ImageFrame aFirst, ImageFrame aSecond, int aAnchor)
	{
		first  = aFirst;
		second = aSecond;
		anchor = aAnchor;
		
		width  = Math.max(first.width, second.width);
		height = Math.max(first.height, second.height);
	}
	
	/**
	 * The anchor parameter shadows the field: the parameter places the first frame, and
	 * this.anchor places the second. With a 32x32 first frame, a call at (10,10) with TOP|LEFT and
	 * a field of BOTTOM|HCENTER gives posX 26 and posY 42, so the second frame's bottom centre
	 * sits on the first frame's bottom centre.
	 */
	public final void draw(Graphics graphics, int x, int y, int anchor)
	{
		first.draw(graphics, x, y, anchor);
		
		int posX = x;
		int posY = y;
		
		if ((anchor & Graphics.HCENTER) != 0)
			posX -= first.width/2;
		else if ((anchor & Graphics.RIGHT) != 0)
			posX -= first.width;
		
		if ((anchor & Graphics.VCENTER) != 0)
			posY -= first.height/2;
		else if ((anchor & Graphics.BOTTOM) != 0)
			posY -= first.height;
		
		if ((this.anchor & Graphics.HCENTER) != 0)
			posX += first.width/2;
		else if ((this.anchor & Graphics.RIGHT) != 0)
			posX += first.width;
		
		if ((this.anchor & Graphics.VCENTER) != 0)
			posY += first.height/2;
		else if ((this.anchor & Graphics.BOTTOM) != 0)
			posY += first.height;
		
		second.draw(graphics, posX, posY, this.anchor);
	}
}
