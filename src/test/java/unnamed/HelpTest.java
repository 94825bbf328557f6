/*
 * Walks the help pages from the main menu, checking the menu index that each choice opens, the
 * number of pictures on two pages and some first text lines; RIGHT_SOFT steps back one menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpTest
{
	static int pictures()
	{
		int count = 0;
		// Only tower and sprite elements count, so text lines are ignored. The 11 and 6 below
		// match the tower and monster counts ConfigTest reads.
		for (int i = 0; i < Phone.screen.menu.elements.size(); i++)
			if (Phone.screen.menu.elements.elementAt(i) instanceof BasicTower
					|| Phone.screen.menu.elements.elementAt(i) instanceof ImageSprite)
				count++;
		return count;
	}

	static void open(int element, int menu)
	{
		Phone.choose(element);
		assertEquals(menu, Phone.screen.menu.menuIndex);
	}

	@Test
	public void helpShowsRulesTowersMonstersAndControlsThenAboutAndScores() throws Exception
	{
		Phone.bootToMainMenu();
		Phone.pause();
		open(5, 2);
		open(0, 10);
		open(0, 23);
		assertEquals(StringTable.strings[46].substring(0, 10), OptionsTest.line(0).substring(0, 10));
		Phone.tap(Phone.RIGHT_SOFT);
		open(1, 21);
		assertEquals(11, pictures());
		Phone.tap(Phone.RIGHT_SOFT);
		open(2, 22);
		assertEquals(6, pictures());
		Phone.tap(Phone.RIGHT_SOFT);
		Phone.tap(Phone.RIGHT_SOFT);
		assertEquals(2, Phone.screen.menu.menuIndex);
		open(1, 4);
		assertEquals(StringTable.strings[40], OptionsTest.line(0));
		Phone.tap(Phone.RIGHT_SOFT);
		Phone.tap(Phone.RIGHT_SOFT);
		open(8, 35);
		Phone.tap(Phone.RIGHT_SOFT);
		open(3, 37);
		assertEquals(StringTable.strings[173], OptionsTest.line(2));
	}
}
