package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SiteTest
{
	@Test
	public void theSiteItemAsksThePlatformToOpenTheDescriptorsUrl() throws Exception
	{
		Phone.bootToMainMenu();
		Phone.pause();
		PrintStream console = System.out;
		final ByteArrayOutputStream host = new ByteArrayOutputStream();
		System.setOut(new PrintStream(host, true));
		try
		{
			Phone.choose(7);
			Phone.waitFor("the platform request", () -> host.toString().contains("URL: " + GameScreen.siteUrl));
		}
		finally
		{
			System.setOut(console);
		}
		// the headless host answers false: nothing to leave the game for, back to the main menu
		Phone.frames(2);
		assertEquals(0, Phone.screen.menu.menuIndex);
	}
}
