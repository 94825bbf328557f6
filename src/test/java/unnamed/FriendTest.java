/*
 * Sends the game's friend text by SMS through the phone-number form opened from main menu element
 * 6. Standard output is captured while sending, and the test expects a line there naming the
 * number and the text. A number leads to menu 8 and an empty number to menu 7 with nothing sent.
 * Cancel goes straight back to the main menu, and in each case the canvas is shown again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import ru.lanvetia.general.MIDlet;

public class FriendTest
{
	static InputForm form() throws Exception
	{
		Phone.choose(6);
		assertEquals(26, Phone.screen.menu.menuIndex);
		Phone.tap(Phone.LEFT_SOFT);
		Phone.waitFor("the phone-number form", () -> Display.getDisplay(MIDlet.getInstance()).getCurrent() instanceof InputForm);
		return (InputForm)Display.getDisplay(MIDlet.getInstance()).getCurrent();
	}

	@Test
	public void aFriendGetsTheDescriptorsTextBySms() throws Exception
	{
		Phone.bootToMainMenu();
		Phone.pause();
		PrintStream console = System.out;
		ByteArrayOutputStream network = new ByteArrayOutputStream();
		// The finally block restores the console even when the wait fails, so later tests still
		// print normally.
		System.setOut(new PrintStream(network, true, "UTF-8"));
		try
		{
			InputForm form = form();
			((TextField)form.get(0)).setString("5551234");
			form.commandAction((Command)Phone.get(form, "okCommand"), form);
			Phone.waitFor("the sent screen", () -> Phone.screen.menu.menuIndex == 8);
		}
		finally
		{
			System.setOut(console);
		}
		assertTrue(network.toString("UTF-8").contains("SMS to 5551234: " + GameScreen.friendText + "\n"));
		Phone.waitFor("the game shown again", () -> Display.getDisplay(MIDlet.getInstance()).getCurrent() == Phone.canvas);

		// no number: not sent; cancel: back to the main menu
		Phone.pause();
		// Left soft leaves the not-sent screen for the main menu, where form can choose element 6
		// again.
		Phone.tap(Phone.LEFT_SOFT);
		InputForm form = form();
		form.commandAction((Command)Phone.get(form, "okCommand"), form);
		Phone.waitFor("the not-sent screen", () -> Phone.screen.menu.menuIndex == 7);
		Phone.pause();
		Phone.tap(Phone.LEFT_SOFT);
		form = form();
		form.commandAction((Command)Phone.get(form, "cancelCommand"), form);
		assertEquals(0, Phone.screen.menu.menuIndex);
		Phone.waitFor("the game shown again", () -> Display.getDisplay(MIDlet.getInstance()).getCurrent() == Phone.canvas);
	}
}
