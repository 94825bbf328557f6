package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

public class BuildTest
{
	static Hashtable towers(GameEngine engine) throws Exception
	{
		return (Hashtable)Phone.get(engine, "towers");
	}

	/** Fire on free ground, pick the first tower and place it where the cursor is. */
	static void build(int right, int down) throws Exception
	{
		Phone.tap(Phone.RIGHT, right);
		Phone.tap(Phone.DOWN, down);
		CampaignTest.act(Phone.screen.engine, 0);
	}

	@Test
	public void towersAreBuiltForTheirPriceAndUpgradedAndSold() throws Exception
	{
		Phone.bootToMainMenu();
		Phone.pause();
		GameEngine engine = Phone.newGame(0);
		assertEquals(150, engine.getResources());

		// the cursor starts at column 2, row 0; column 6, row 2 is free ground
		build(4, 2);
		assertEquals(1, towers(engine).size());
		assertEquals(120, engine.getResources());

		// left/right in the tower menu walks the types, a locked one says so
		Phone.tap(Phone.RIGHT, 2);
		Phone.tap(Phone.FIRE);
		Phone.frames(2);
		Phone.tap(Phone.RIGHT);
		assertEquals(StringTable.strings[123], ((TextList)Phone.screen.menu.elements.lastElement()).lines[0]);
		Phone.tap(Phone.LEFT);
		Phone.tap(Phone.LEFT_SOFT);
		Phone.tap(Phone.FIRE);
		assertEquals(90, engine.getResources());

		// fire on a placed tower: its menu; upgrade is the highlighted line
		Phone.tap(Phone.FIRE);
		Phone.frames(2);
		assertEquals(12, Phone.screen.menu.menuIndex);
		Phone.tap(Phone.LEFT_SOFT);
		assertEquals(50, engine.getResources());
		assertEquals(1, engine.getSelectedLevel());

		// its menu shows damage, range and delay at its new level, in the build menu's order
		Phone.tap(Phone.FIRE);
		Phone.frames(2);
		TowerInfo ti = engine.getTowerInfo(0);
		int[] shown = {ti.damages[1], ti.ranges[1], ti.delays[1]};
		for (int i = 0; i < 3; i++)
			assertEquals(StringTable.strings[92 + i] + " " + shown[i], ((TextList)Phone.screen.menu.elements.elementAt(3 + i)).lines[0]);

		// sell pays half of what the tower cost
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.LEFT_SOFT);
		assertEquals(1, towers(engine).size());
		assertEquals(85, engine.getResources());

		// too little money: the "not enough money" screen, nothing built
		build(2, 0);
		build(2, 0);
		assertEquals(25, engine.getResources());
		Phone.tap(Phone.RIGHT, 2);
		Phone.tap(Phone.FIRE);
		Phone.frames(2);
		Phone.tap(Phone.LEFT_SOFT);
		Phone.frames(2);
		assertEquals(13, Phone.screen.menu.menuIndex);
		assertEquals(3, towers(engine).size());
	}
}
