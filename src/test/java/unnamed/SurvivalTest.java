package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SurvivalTest
{
	@Test
	public void survivalGetsHarderUntilItIsLostWithTheHighScoreScreens() throws Exception
	{
		Phone.bootToMainMenu();
		Phone.pause();
		GameEngine engine = Phone.newGame(1);
		assertEquals(200, engine.getResources());
		// the campaign's first towers hold the six monsters of level 0, not those of the levels after
		for (int[] step : CampaignTest.PLAN)
			if (step[0] == 0)
			{
				CampaignTest.moveTo(engine, step[2], step[3]);
				CampaignTest.act(engine, step[1]);
			}

		LoseTest.playUntilMenu(36);
		assertTrue("lost at wave " + (engine.waveIndex + 1), engine.waveIndex >= 6);
		int score = engine.getResources();
		assertTrue("kills paid", score > 50);
		Phone.tap(Phone.LEFT_SOFT);
		Phone.frames(2);
		assertEquals(37, Phone.screen.menu.menuIndex);
		assertEquals(score, Phone.screen.highScores[0]);
		String line = ((TextList)Phone.screen.menu.elements.elementAt(2)).lines[0];
		assertTrue(line, line.startsWith("1. ") && line.endsWith(" " + score));
	}
}
