package unnamed;

public abstract class MeasuredItem extends MenuElement
{
	public ImageFont metrics;
	public int color;

	public MeasuredItem(ImageFont f, int lw)
	{
		metrics = f;
		color = lw;
		height = metrics.getHeight();
	} // MeasuredItem()
} // MeasuredItem
