/*
 * Builds the scene: each call returns a new GameScreen bound to the given canvas.
 */
package unnamed;

public final class ItemFactory
{
	public static final BaseScene create(GameCanvas canvas)
	{
		return new GameScreen(canvas);
	}
}
