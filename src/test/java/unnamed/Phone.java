package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

import ru.lanvetia.general.MIDlet;

/** Starts the real MIDlet in MicroEmulator's headless host and plays it through its canvas keys. */
public final class Phone
{
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	public static GameCanvas canvas;
	public static GameScreen screen;

	public static GameScreen boot() throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"ru.lanvetia.general.MIDlet", "--propertiesjad", "src/main/jad/game.jad"});
		waitFor("the MIDlet", () -> MIDlet.getInstance() != null
				&& Display.getDisplay(MIDlet.getInstance()).getCurrent() instanceof GameCanvas);
		canvas = (GameCanvas)Display.getDisplay(MIDlet.getInstance()).getCurrent();
		screen = (GameScreen)get(canvas, "game");
		waitFor("the sound question", () -> screen.menu != null && screen.menu.menuIndex == 31);
		return screen;
	}

	/** Boots and answers the sound question with "no", which leaves the main menu open. */
	public static GameScreen bootToMainMenu() throws Exception
	{
		boot();
		press(RIGHT_SOFT);
		waitFor("the main menu", () -> state() == 5 && screen.menu.menuIndex == 0);
		return screen;
	}

	public static void press(int keyCode) throws InterruptedException
	{
		canvas.keyPressed(keyCode);
		Thread.sleep(60);
		canvas.keyReleased(keyCode);
		Thread.sleep(120);
	}

	public static int state() throws Exception
	{
		return ((Byte)get(null, GameScreen.class, "state")).intValue();
	}

	public static Object get(Object owner, String name) throws Exception
	{
		return get(owner, owner.getClass(), name);
	}

	public static Object get(Object owner, Class type, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	public interface Condition
	{
		boolean holds() throws Exception;
	}

	public static void waitFor(String what, Condition condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}
}
