/*
 * Holds a sprite drawn at a settable screen offset, and converts world coordinates to screen by
 * subtracting the engine's camera position; a point at the camera maps to (120, 160).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Камера - точка наблюдения со спрайтом.
public class Camera
{
	private int offsetX, offsetY;
	public ImageFrame sprite;
	public GameEngine world;
	public boolean active;

	public Camera(GameEngine world)
	{
		this.world = world;
		offsetX = offsetY = 0;
		sprite = null;
		active = false;
	} // Camera()

	public void render(Graphics g, int anchor)
	{
		// sprite starts null, so it must be assigned before rendering.
		sprite.draw(g, offsetX, offsetY, anchor);
	} // render()

	public final void setOffset(int dx, int dy)
	{
		offsetX = dx;
		offsetY = dy;
	} // Camera.setOffset()
	
	// Для конвертации координат...
	public final int toScreenX(int x)
	{
		return x - world.cameraX + 120;
	} // toScreenX()
	
	public final int toScreenY(int y)
	{
		return y - world.cameraY + 160;
	} // toScreenY()
} // Camera
