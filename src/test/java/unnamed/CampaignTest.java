/*
 * Plays a normal-mode game through all ten waves by keys alone. Before each wave it runs the PLAN
 * steps for that wave, moving the cursor with moveTo and buying or upgrading with act, then starts
 * the wave and runs frames until it ends. When the next level has a story it pages through it;
 * after the tenth wave it expects menu 18, with the level inactive and some lives lost.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CampaignTest
{
	/** Before wave w: build tower type t (-1: upgrade the tower there) at column c, row r. */
	static final int[][] PLAN = {
		{0, 0, 5, 4}, {0, 0, 12, 8}, {0, 0, 12, 10}, {0, 0, 12, 12}, {0, 0, 12, 14},
		{1, 0, 8, 18},
		{2, 2, 10, 8}, {2, -1, 12, 12},
		{3, 1, 16, 10}, {3, -1, 12, 8},
		{4, 4, 10, 14}, {4, -1, 12, 10},
		{5, 2, 16, 6}, {5, -1, 5, 4}, {5, -1, 12, 14},
		{6, 1, 4, 18}, {6, -1, 8, 18},
		{7, 7, 16, 14},
		{8, 10, 14, 12},
		{9, -1, 16, 10}, {9, -1, 10, 8}};

	/**
	 * Reads element 0 of the engine's private cursor array, found by reflection, as the cursor's
	 * column or row.
	 */
	static int cursor(GameEngine engine, String axis) throws Exception
	{
		return ((int[])Phone.get(engine, axis))[0];
	}

	static void moveTo(GameEngine engine, int col, int row) throws Exception
	{
		// Moves one tap at a time, column first and then row. Each tap runs three frames, so the
		// field is read again after every move.
		while (cursor(engine, "cursorX") != col)
			Phone.tap(cursor(engine, "cursorX") < col ? Phone.RIGHT : Phone.LEFT);
		while (cursor(engine, "cursorY") != row)
			Phone.tap(cursor(engine, "cursorY") < row ? Phone.DOWN : Phone.UP);
	}

	/** Fire on the cursor's place, then in the tower menu walk to the type and take it, or take the upgrade. */
	static void act(GameEngine engine, int type) throws Exception
	{
		int money = engine.getResources();
		Phone.tap(Phone.FIRE);
		Phone.frames(2);
		// Fire on free ground opens the build menu 11 and fire on a tower opens the tower menu 12,
		// so a negative type expects 12.
		assertEquals(type < 0 ? 12 : 11, Phone.screen.menu.menuIndex);
		while (type >= 0 && (Integer)Phone.get(Phone.screen.menu, "towerIndex") != type)
			Phone.tap(Phone.RIGHT);
		Phone.tap(Phone.LEFT_SOFT);
		// If the engine is left in state 7, FIRE is tapped once to leave it before play state 6 is
		// checked.
		if (Phone.engineState() == 7)
			Phone.tap(Phone.FIRE);
		assertEquals(6, Phone.state());
		assertTrue("paid for", engine.getResources() < money);
	}

	@Test
	public void theCampaignIsPlayedThroughItsStoryToTheWonScreen() throws Exception
	{
		Phone.bootToMainMenu();
		Phone.pause();
		final GameEngine engine = Phone.newGame(0);
		for (int wave = 0; wave < 10; wave++)
		{
			for (int[] step : PLAN)
				if (step[0] == wave)
				{
					moveTo(engine, step[2], step[3]);
					act(engine, step[1]);
				}
			WaveTest.nextWave();
			// The wave is over once the building phase 4 is back in play state 6, or once menu 30,
			// 18 or 38 opens. The limit of 3000 frames at 40 ms each is 120 s of game time.
			Phone.until("the end of wave " + (wave + 1), () -> Phone.engineState() == 4 && Phone.state() == 6
					|| Phone.screen.menu.menuIndex == 30 || Phone.screen.menu.menuIndex == 18 || Phone.screen.menu.menuIndex == 38, 3000);
			assertTrue("wave " + (wave + 1) + " is held", WaveTest.lives(engine) > 0);

			// After the last wave there is no next level, so -1 here skips the story step just as
			// a level without a story does.
			int story = wave < 9 ? engine.getLevelInfo(wave + 1).storyIndex : -1;
			if (story < 0)
				continue;
			// the next level's story, paged with "next" until it offers to go on
			assertEquals(30, Phone.screen.menu.menuIndex);
			assertTrue(StringTable.strings[story].startsWith(((TextList)Phone.screen.menu.elements.elementAt(0)).lines[0]));
			// Pages at most five times, stopping as soon as the first soft label reads string 1;
			// the tap after the loop takes that offer.
			for (int i = 0; i < 5 && !StringTable.strings[1].equals(Phone.screen.menu.labels[0]); i++)
			{
				Phone.tap(Phone.LEFT_SOFT);
				Phone.frames(2);
			}
			Phone.tap(Phone.LEFT_SOFT);
			Phone.frames(2);
			assertEquals(6, Phone.state());
		}
		assertEquals(18, Phone.screen.menu.menuIndex);
		assertEquals(false, GameEngine.levelActive);
		assertTrue("some waves cost lives", WaveTest.lives(engine) < 20);
	}
}
