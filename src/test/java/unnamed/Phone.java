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

	/** Stops the game thread at its gate, as hiding the canvas does, so that a test runs the frames. */
	public static void pause() throws Exception
	{
		GameThread.getShownGate().close();
		waitFor("the game thread at its gate", () -> {
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread instanceof GameThread)
					for (StackTraceElement frame : thread.getStackTrace())
						// GameThread waits for the shown gate before and after each update, and
						// for the paint gate (line 39) while the canvas paints
						if (frame.getClassName().equals(GameThread.class.getName()))
							return thread.getState() == Thread.State.WAITING && frame.getLineNumber() != 39;
			return false;
		});
		// the sound question's answer lays out the main menu, then shows the loading screen (state 4)
		// until the menu comes up, so a wait for the menu may stop the thread on that screen
		until("the loading screen passed", () -> state() != 4, 200);
	}

	/** Runs n frames of 40 ms through the canvas, as the game thread does. */
	public static void frames(int n)
	{
		for (int i = 0; i < n; i++)
			canvas.update(40);
	}

	/** A key pressed for one frame and released in the next. */
	public static void tap(int keyCode)
	{
		canvas.keyPressed(keyCode);
		frames(1);
		canvas.keyReleased(keyCode);
		frames(2);
	}

	public static void tap(int keyCode, int times)
	{
		for (int i = 0; i < times; i++)
			tap(keyCode);
	}

	/** Moves the highlight of the open menu to element index and selects it with the left soft key. */
	public static void choose(int index)
	{
		for (int i = 0; i < 20 && screen.menu.activeElement[screen.menu.menuIndex] != index; i++)
			tap(DOWN);
		tap(LEFT_SOFT);
	}

	public static void until(String what, Condition condition, int maxFrames) throws Exception
	{
		for (int i = 0; !condition.holds(); i++)
		{
			if (i > maxFrames)
				throw new AssertionError("never reached: " + what + " (screen " + state() + ", engine "
						+ engineState() + ", menu " + screen.menu.menuIndex + ")");
			frames(1);
		}
	}

	public static int engineState() throws Exception
	{
		return ((Integer)get(null, GameEngine.class, "state")).intValue();
	}

	/** From the main menu through "new game" into mode 0-3, up to the first building phase. */
	public static GameEngine newGame(final int mode) throws Exception
	{
		tap(LEFT_SOFT);
		choose(mode == 3 ? 0 : mode + 1);
		tap(mode == 0 || mode == 2 ? RIGHT_SOFT : LEFT_SOFT);
		until("the game", () -> mode == 3 ? engineState() == 6 : state() == 6 && engineState() == 4, 200);
		return screen.engine;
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

	public static void set(Object owner, String name, Object value)
	{
		try
		{
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(owner, value);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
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
