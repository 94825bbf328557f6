package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CampaignTest
{
	@Test
	public void theStoryShowsBetweenWavesAndTheLastWaveWinsTheCampaign() throws Exception
	{
		Phone.bootToMainMenu();
		Phone.pause();
		final GameEngine engine = Phone.newGame(0);
		// shortcuts past the waves in between: the next wave is level 2, whose level names a story
		engine.waveIndex = 1;
		Phone.set(engine, "lives", Integer.valueOf(100));

		WaveTest.nextWave();
		Phone.until("the story", () -> Phone.screen.menu.menuIndex == 30, 5000);
		assertTrue(StringTable.strings[158].startsWith(((TextList)Phone.screen.menu.elements.elementAt(0)).lines[0]));
		Phone.tap(Phone.LEFT_SOFT);
		Phone.frames(2);
		assertEquals("the story's last line offers to go on", StringTable.strings[1], Phone.screen.menu.labels[0]);
		Phone.tap(Phone.LEFT_SOFT);
		Phone.frames(2);
		assertEquals(6, Phone.state());
		assertEquals(4, Phone.engineState());

		// after the last level the campaign is won
		engine.waveIndex = 9;
		WaveTest.nextWave();
		Phone.until("the end of the campaign", () -> Phone.screen.menu.menuIndex == 18, 5000);
		assertTrue(WaveTest.lives(engine) > 0);
		assertEquals(false, GameEngine.levelActive);
	}
}
