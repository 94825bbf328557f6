package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

import ru.lanvetia.general.MIDlet;

public class OptionsTest
{
	static String line(int element)
	{
		return ((TextList)Phone.screen.menu.elements.elementAt(element)).lines[0];
	}

	@Test
	public void optionsSwitchMusicAndHintsResetScoresAndAreKept() throws Exception
	{
		GameScreen screen = Phone.bootToMainMenu();
		Phone.pause();
		Phone.choose(4);
		assertEquals(1, screen.menu.menuIndex);
		assertEquals(StringTable.strings[14] + ": " + StringTable.strings[16], line(0));

		// music on starts the MIDI player, off stops it
		Phone.choose(0);
		assertEquals(StringTable.strings[14] + ": " + StringTable.strings[15], line(0));
		Player music = ((Player[])Phone.get(screen.musicPlayer, "players"))[0];
		assertEquals(Player.STARTED, music.getState());
		Phone.choose(0);
		assertEquals(StringTable.strings[14] + ": " + StringTable.strings[16], line(0));
		assertFalse(GameScreen.musicEnabled);
		assertTrue(music.getState() != Player.STARTED);

		// hints off
		assertEquals(StringTable.strings[148] + ": " + StringTable.strings[15], line(1));
		Phone.choose(1);
		assertEquals(StringTable.strings[148] + ": " + StringTable.strings[16], line(1));

		// reset high scores asks first
		screen.addHighScore(500);
		Phone.choose(2);
		assertEquals(16, screen.menu.menuIndex);
		Phone.tap(Phone.LEFT_SOFT);
		assertEquals(1, screen.menu.menuIndex);
		assertEquals(0, screen.highScores[0]);

		// hiding the game saves the settings; loading them brings them back
		screen.addHighScore(300);
		Display display = Display.getDisplay(MIDlet.getInstance());
		display.setCurrent(new Form("call"));
		// the host hides the canvas on its event thread; a runnable queued after that runs once it is done
		boolean[] hidden = {false};
		display.callSerially(() -> hidden[0] = true);
		Phone.waitFor("the game hidden", () -> hidden[0]);
		GameScreen.hintsEnabled = true;
		screen.highScores[0] = 0;
		screen.loadGameData();
		assertFalse(GameScreen.hintsEnabled);
		assertEquals(300, screen.highScores[0]);
	}
}
