/*
 * Base for menu items drawn with an ImageFont; height is set from the font's height at
 * construction.
 */
package unnamed;

public abstract class MeasuredItem extends MenuElement
{
	public ImageFont metrics;
	public int color;

	public MeasuredItem(ImageFont font, int color)
	{
		metrics = font;
		this.color = color;
		height = metrics.getHeight();
	} // MeasuredItem()
} // MeasuredItem
