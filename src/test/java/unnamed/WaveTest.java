package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WaveTest
{
	static int lives(GameEngine engine) throws Exception
	{
		return ((Integer)Phone.get(engine, "lives")).intValue();
	}

	/** "Next wave" in the game menu. */
	static void nextWave()
	{
		Phone.tap(Phone.RIGHT_SOFT);
		Phone.frames(2);
		Phone.choose(1);
	}

	@Test
	public void aWaveIsBeatenByTowersThenSavedAndLoaded() throws Exception
	{
		Phone.bootToMainMenu();
		Phone.pause();
		final GameEngine engine = Phone.newGame(0);
		// two ordinary towers beside the road: column 5, row 2 and column 8, row 4
		BuildTest.build(3, 2);
		BuildTest.build(3, 2);
		assertEquals(90, engine.getResources());

		nextWave();
		Phone.until("the creeps", () -> engine.spawnedCount > 0, 100);
		Creep first = engine.mobs[0];
		assertEquals(56, first.x);
		Phone.until("the end of the wave", () -> engine.waveIndex == 1 && Phone.engineState() == 4, 5000);
		int killed = 10 - (20 - lives(engine));
		assertTrue("most creeps died, " + killed, killed > 5);
		assertEquals("each kill pays", 90 + 6 * killed, engine.getResources());
		assertTrue("autosaved", GameScreen.saveSlotLevels[0] > 0);

		// save in slot 1 from the game menu, leave to the main menu and load it
		int money = engine.getResources(), lives = lives(engine);
		Phone.tap(Phone.RIGHT_SOFT);
		Phone.frames(2);
		Phone.choose(3);
		assertEquals(19, Phone.screen.menu.menuIndex);
		Phone.choose(2);
		assertTrue(GameScreen.saveSlotLevels[1] > 0);
		Phone.tap(Phone.RIGHT_SOFT);
		Phone.frames(2);
		Phone.choose(4);
		Phone.frames(2);
		assertEquals(0, Phone.screen.menu.menuIndex);

		// a game is running, so "continue" comes first
		Phone.choose(2);
		assertEquals(20, Phone.screen.menu.menuIndex);
		Phone.choose(3);
		Phone.until("the loaded game", () -> Phone.state() == 6 && Phone.engineState() == 4, 200);
		assertEquals(1, engine.waveIndex);
		assertEquals(money, engine.getResources());
		assertEquals(lives, lives(engine));
		assertEquals(2, BuildTest.towers(engine).size());
	}
}
