/*
 * Draws tiled window frames from ten GUI images plus one optional menu corner image, all kept in
 * static fields. loadImages must run before any draw or size method, because those index
 * borderImages directly. drawBorder snaps the box to whole tiles, optionally fills it, then draws
 * the top and bottom edges and alternating left and right edges.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BorderLine
{
	private static ImageFrame [] borderImages;
	private static ImageFrame cornerImage;
	
	private BorderLine() {} // static
	
	public static final void loadImages()
	{
		GuiImageLoader loader;
		MenuImageLoader cornerLoader;
		
		try
		{
			(loader = new GuiImageLoader()).requestIds(new int [] {
					0, 1, 2, 3, 4, 5,
					10, 11, 12, 13
					});
			// The returned array follows request order, so indices 0-5 hold ids 0-5 and indices
			// 6-9 hold ids 10-13.
			borderImages = loader.loadImages();
			
			(cornerLoader = new MenuImageLoader()).requestId(4);
			cornerImage = cornerLoader.loadImages()[0];
		} // try
		catch (Exception ex)
		{
			// A failure is only logged; any field assigned before the exception stays set.
			Log.log("BorderLine::Constructor() image loading failed -> " + ex);
		} // catch
	} // loadImages()
	
	// Рисует рамку (и фон, если задан paintBack).
	public static final void drawBorder(Graphics g, int x, int y,
			int width, int height, boolean topBorder,
			boolean paintBack)
	{
		int i, j;
		
		// Перед рисованием - округлим ширину вверх
		// до целого числа тайлов.
		if (x + width < 240)
		{
			// This empty loop rounds width up to a multiple of the bottom tile width: tile 8 and
			// width 20 give 24. It is skipped when the box reaches x 240 or beyond.
			for (i = 0; i < width; i += borderImages[4].width)
				;

			width = i;
		} // if
		
		// Высоту пересчитаем для вывода в виде "|-|"...
		if (y + height < 320)
		{
			// Height grows by alternating image 0 and image 1 heights, matching the side-border
			// loop: heights 10 and 6 with height 20 give 10, 16, 26.
			for (j = i = 0; j < height;)
			{
				if (i != 0)
				{
					j += borderImages[1].height;
					i = 0;
				} // if
				else
				{
					j += borderImages[0].height;
					i++;
				} // else
			} // for
			
			height = j;
		} // if

		if (paintBack)
		{
            g.setColor(0x50505);
		    g.fillRect(x, y, width, height);
		} // if
		
		
		// Верхняя и нижняя части рамки...
		if (topBorder)
			for (i = x; i < x + width; i += borderImages[4].width)
			{
			    borderImages[5].draw(g, i, y, Graphics.TOP | Graphics.LEFT);
				borderImages[4].draw(g, i, y + height, Graphics.BOTTOM | Graphics.LEFT);
			} // for
		else if (cornerImage != null)
		{
			// The corner image takes the place of the top edge; afterwards y and height shrink by
			// its height, so the side borders start below it.
			cornerImage.draw(g, x, y, Graphics.TOP | Graphics.LEFT);

			// Нижняя рамка тоже всегда рисуется
			for (i = x; i < x + width; i += borderImages[4].width)
			{
				borderImages[4].draw(g, i, y + height, Graphics.BOTTOM | Graphics.LEFT);
			} // for

			// Уголок занимает верх рамки
			y += cornerImage.height;
			height -= cornerImage.height;
		} // else if
		else
		{
			for (i = x; i < x + width; i += borderImages[4].width)
			{
			    borderImages[5].draw(g, i, y, Graphics.TOP | Graphics.LEFT);
				borderImages[4].draw(g, i, y + height, Graphics.BOTTOM | Graphics.LEFT);
			} // for
		} // else
		
		// Теперь вертикальные границы.
		for (i = y, j = 0; i < y + height; i += borderImages[1 - j].height)
		{
			// Вертикальные границы рисуются попеременно...
			if (j != 0)
			{
				borderImages[1].draw(g, x, i, Graphics.TOP | Graphics.LEFT);
				borderImages[3].draw(g, x + width, i, Graphics.TOP | Graphics.RIGHT);
			} // if
			else
			{
				borderImages[0].draw(g, x, i, Graphics.TOP | Graphics.LEFT);
				borderImages[2].draw(g, x + width, i, Graphics.TOP | Graphics.RIGHT);
			} // else

			// After the toggle, the step uses borderImages[1 - j], which is the height of the
			// image just drawn.
			j = (j == 0) ? 1 : 0;
		} // for
	} // drawBorder()

	public static final void drawTopCorners(Graphics g, int leftX,
			int leftY, int rightX, int rightY)
	{
		borderImages[6].draw(g, leftX, leftY, Graphics.RIGHT | Graphics.VCENTER);
		borderImages[7].draw(g, rightX, rightY, Graphics.LEFT | Graphics.VCENTER);
	} // drawTopCorners()
	
	public static final void drawBottomCorners(Graphics g, int leftX,
			int leftY, int rightX, int rightY)
	{
		borderImages[8].draw(g, leftX, leftY, Graphics.RIGHT | Graphics.VCENTER);
		borderImages[9].draw(g, rightX, rightY, Graphics.LEFT | Graphics.VCENTER);
	} // drawBottomCorners()

	public static final int getTileWidth()
	{
		return borderImages[0].width;
	} // getTileWidth()

	/**
	 * Height of the top frame part: the bottom tile height, or the corner height when the corner
	 * replaces the top edge and borderOnly is false.
	 */
	public static final int getBorderSize(boolean borderOnly)
	{
		if (borderOnly)
			return borderImages[4].height;
		else if (cornerImage != null)
			return cornerImage.height;
		else return borderImages[4].height;
	} // BorderLine.getBorderSize()
}
