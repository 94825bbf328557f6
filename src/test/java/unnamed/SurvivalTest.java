package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SurvivalTest
{
	@Test
	public void survivalEndsWithTheHighScoreScreens() throws Exception
	{
		Phone.bootToMainMenu();
		Phone.pause();
		GameEngine engine = Phone.newGame(1);
		assertEquals(200, engine.getResources());

		LoseTest.playUntilMenu(36);
		Phone.tap(Phone.LEFT_SOFT);
		Phone.frames(2);
		assertEquals(37, Phone.screen.menu.menuIndex);
		assertEquals(200, Phone.screen.highScores[0]);
		String line = ((TextList)Phone.screen.menu.elements.elementAt(2)).lines[0];
		assertTrue(line, line.startsWith("1. ") && line.endsWith(" 200"));
	}
}
