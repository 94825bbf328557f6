package unnamed;

public abstract class MeasuredItem extends MenuElement
{
	public ImageFont metrics;
	public int lineWidth;

	public MeasuredItem(ImageFont f, int lw)
	{
		metrics = f;
		lineWidth = lw;
		height = metrics.getHeight();
	} // MeasuredItem()
} // MeasuredItem
