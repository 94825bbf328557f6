package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TutorialTest
{
	/** The step's message is shown; fire closes it and the engine goes to the step's state. */
	static void message(int text, int next) throws Exception
	{
		assertEquals(6, Phone.engineState());
		assertEquals(StringTable.strings[text], GameEngine.pendingMessage);
		Phone.tap(Phone.FIRE);
		assertEquals(next, Phone.engineState());
	}

	@Test
	public void theTutorialLeadsThroughBuildingUpgradingATrapAndAWave() throws Exception
	{
		Phone.bootToMainMenu();
		Phone.pause();
		GameEngine engine = Phone.newGame(3);
		message(153, 21);

		// to the marked place, then build the tower it asks for there
		Phone.tap(Phone.RIGHT, 6);
		Phone.tap(Phone.DOWN, 2);
		message(154, 22);
		Phone.tap(Phone.FIRE);
		Phone.frames(2);
		assertEquals(11, Phone.screen.menu.menuIndex);
		Phone.tap(Phone.LEFT_SOFT);
		message(155, 24);
		Phone.tap(Phone.FIRE);
		message(156, 25);

		// upgrade it twice
		Phone.tap(Phone.FIRE);
		Phone.frames(2);
		Phone.tap(Phone.LEFT_SOFT);
		message(169, 25);
		Phone.tap(Phone.FIRE);
		Phone.frames(2);
		Phone.tap(Phone.LEFT_SOFT);
		message(170, 27);
		assertEquals(170, engine.getResources());

		// a trap on the road
		Phone.tap(Phone.LEFT, 5);
		Phone.tap(Phone.FIRE);
		Phone.frames(2);
		Phone.tap(Phone.LEFT_SOFT);
		Phone.tap(Phone.FIRE);
		message(157, 29);
		assertEquals(140, engine.getResources());

		// the wave, then the end of the tutorial
		WaveTest.nextWave();
		Phone.until("the end of the tutorial", () -> Phone.screen.menu.menuIndex == 32 || Phone.screen.menu.menuIndex == 33, 5000);
		assertEquals(32, Phone.screen.menu.menuIndex);
	}
}
