/*
 * Boots the game to the main menu (index 0) and checks its first and last items and its first
 * label against the string table, then checks that down and up move the highlight.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startsThroughTheIntroAndTheSoundQuestionToTheMainMenu() throws Exception
	{
		GameScreen screen = Phone.bootToMainMenu();
		MenuScreen menu = screen.menu;

		assertEquals(0, menu.menuIndex);
		assertEquals(StringTable.strings[60], ((TextList)menu.elements.elementAt(0)).lines[0]);
		assertEquals(StringTable.strings[5], ((TextList)menu.elements.lastElement()).lines[0]);
		assertEquals(StringTable.strings[7], menu.labels[0]);

		// down moves the highlight to the next item, up moves it back
		Phone.press(Phone.DOWN);
		// Polls activeElement[0] until it reaches the expected item instead of asserting straight
		// after the press.
		Phone.waitFor("the highlight on the second item", () -> menu.activeElement[0] == 1);
		Phone.press(Phone.UP);
		Phone.waitFor("the highlight back on the first item", () -> menu.activeElement[0] == 0);
	}
}
