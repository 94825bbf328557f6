package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HotseatTest
{
	static int player(GameEngine engine) throws Exception
	{
		return ((Integer)Phone.get(engine, "currentPlayer")).intValue();
	}

	@Test
	public void twoPlayersTakeTurnsBuildingBeforeTheWave() throws Exception
	{
		Phone.bootToMainMenu();
		Phone.pause();
		GameEngine engine = Phone.newGame(2);
		assertEquals(0, player(engine));
		BuildTest.build(4, 2);
		assertEquals(120, engine.getResources());

		// the first player hands over in the game menu; the second builds with his own money
		Phone.tap(Phone.RIGHT_SOFT);
		Phone.frames(2);
		assertEquals(StringTable.strings[111], ((TextList)Phone.screen.menu.elements.elementAt(1)).lines[0]);
		Phone.choose(1);
		assertEquals(1, player(engine));
		assertEquals(150, engine.getResources());

		// the second player's turn ends with the wave
		WaveTest.nextWave();
		assertEquals(10, Phone.engineState());
		assertEquals(20, engine.mobs.length);
	}
}
