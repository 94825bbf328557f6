/*
 * Runs the MIDlet through an incoming call and then an exit. Showing another Displayable hides the
 * canvas: the music player drops to PREFETCHED and the screen leaves play for state 8. Showing the
 * canvas again restarts the music and opens the main menu. Exit asks first, and yes closes the
 * MIDlet after writing the settings record to the record store TDStorage01.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import ru.lanvetia.general.MIDlet;

public class ExitTest
{
	static void show(final javax.microedition.lcdui.Displayable displayable) throws Exception
	{
		Display.getDisplay(MIDlet.getInstance()).setCurrent(displayable);
		// setCurrent only requests the switch, so the test waits until isShown reports it.
		Phone.waitFor("the switch", () -> displayable.isShown());
	}

	@Test
	public void hidingThePlaySavesAndOpensTheMenuShowingResumesMusicExitSaves() throws Exception
	{
		// music on at the sound question
		Phone.boot();
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the main menu", () -> Phone.state() == 5 && Phone.screen.menu.menuIndex == 0);
		Phone.pause();
		Player music = ((Player[])Phone.get(Phone.screen.musicPlayer, "players"))[0];
		assertEquals(Player.STARTED, music.getState());
		Phone.newGame(1);

		// a call comes in: the game saves, stops the music and leaves play for the menu
		show(new Form("call"));
		Phone.waitFor("the game hidden", () -> music.getState() == Player.PREFETCHED && Phone.state() == 8);
		show(Phone.canvas);
		Phone.waitFor("the music", () -> music.getState() == Player.STARTED);
		Phone.waitFor("the menu", () -> Phone.state() == 5 && Phone.screen.menu.menuIndex == 0);

		// exit asks, and "yes" saves the settings before the MIDlet closes
		Phone.pause();
		GameScreen.hintsEnabled = false;
		Phone.tap(Phone.UP);
		Phone.tap(Phone.LEFT_SOFT);
		assertEquals(3, Phone.screen.menu.menuIndex);
		Phone.tap(Phone.LEFT_SOFT);
		assertFalse("the emulator is back at its launcher", MIDletBridge.getCurrentMIDlet() instanceof MIDlet);
		byte[] settings = RecordStore.openRecordStore("TDStorage01", false).getRecord(1);
		// Record 1 holds the settings as bytes. These two bytes agree with the music left on and
		// the hints turned off above.
		assertEquals(1, settings[1]);
		assertEquals(0, settings[2]);
	}
}
