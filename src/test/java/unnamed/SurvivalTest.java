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
		// an earlier, lower score that the new one must push down a row
		Phone.screen.addHighScore(50);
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
		String name = StringTable.strings[62] + "...";
		assertEquals("1. " + name + " " + score, ((TextList)Phone.screen.menu.elements.elementAt(2)).lines[0]);
		assertEquals("2. " + name + " 50", ((TextList)Phone.screen.menu.elements.elementAt(3)).lines[0]);
	}
}
