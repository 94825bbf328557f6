package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoseTest
{
	/** Starts waves from the game menu until the game leaves the building phase for a menu. */
	static void playUntilMenu(final int menu) throws Exception
	{
		for (int i = 0; i < 10 && Phone.screen.menu.menuIndex != menu; i++)
		{
			Phone.until("the building phase or the menu", () -> Phone.engineState() == 4 || Phone.screen.menu.menuIndex == menu, 5000);
			if (Phone.screen.menu.menuIndex != menu)
				WaveTest.nextWave();
			Phone.frames(10);
		}
		assertEquals(menu, Phone.screen.menu.menuIndex);
	}

	@Test
	public void creepsThatLeaveTheMapCostLivesUntilTheGameIsLost() throws Exception
	{
		Phone.bootToMainMenu();
		Phone.pause();
		final GameEngine engine = Phone.newGame(0);

		WaveTest.nextWave();
		// once every creep has passed the last tower, fire speeds the wave up
		Phone.until("all creeps passed", () -> (Boolean)Phone.get(engine, "waveComplete"), 2000);
		Phone.tap(Phone.FIRE);
		assertEquals(true, Phone.get(engine, "fastForward"));
		Phone.until("the second wave", () -> engine.waveIndex == 1 && Phone.engineState() == 4, 5000);
		assertEquals(10, WaveTest.lives(engine));

		playUntilMenu(38);
		// "yes" retries from the autosave made when the second wave was prepared
		Phone.tap(Phone.LEFT_SOFT);
		Phone.until("the retried game", () -> Phone.state() == 6 && Phone.engineState() == 4, 200);
		assertEquals(1, engine.waveIndex);
		assertEquals(10, WaveTest.lives(engine));
	}
}
