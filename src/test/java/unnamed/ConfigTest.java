/*
 * Checks the loaders that read game data from streams. Every bundled .txt config is parsed and its
 * record count and type ids are checked. Broken text must make a loader return null, not a partial
 * list. A BinImage record and a TileMap header are read through a stream that gives one byte per
 * read, so the loaders have to keep reading until they have every byte. The last test covers names
 * for numbers, comma lists and // comments.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import org.junit.Test;

public class ConfigTest
{
	static DataInputStream open(String resource)
	{
		// Because of the leading slash, the path is looked up from the root of the class path.
		return new DataInputStream(ConfigTest.class.getResourceAsStream(resource));
	}

	@Test
	public void everyConfigFileParsesIntoItsRecords()
	{
		Vector monsters = MonsterInfo.loadMonsters(open("/monsters.txt"));
		assertEquals(6, monsters.size());
		for (int i = 0; i < 6; i++)
			assertEquals(i, ((MonsterInfo)monsters.elementAt(i)).typeId);

		Vector towers = TowerInfo.loadTowers(open("/towers.txt"));
		assertEquals(11, towers.size());
		for (int i = 0; i < 11; i++)
			assertEquals(i, ((TowerInfo)towers.elementAt(i)).type);

		Vector games = GameInfo.load(open("/game.txt"));
		assertEquals(4, games.size());
		for (int i = 0; i < 4; i++)
			assertEquals(i, ((GameInfo)games.elementAt(i)).type);

		Vector levels = LevelInfo.load(open("/levels.txt"));
		assertEquals(10, levels.size());
		assertEquals(true, ((LevelInfo)levels.lastElement()).boss);
	}

	static DataInputStream text(String text)
	{
		return new DataInputStream(new ByteArrayInputStream(text.getBytes()));
	}

	@Test
	public void aBrokenFileGivesNoRecordsAtAll()
	{
		// The first block is valid and the second is not, so one bad value discards the whole
		// result, not just its own record.
		assertNull("not a number", GameInfo.load(text("game\n{\ntype = normal\n}\ngame\n{\nstartHP = lots\n}\n")));
		assertNull("ends inside a block", LevelInfo.load(text("level\n{\nmonster = bat\n")));
		assertNull("empty", TowerInfo.loadTowers(text("")));
		assertNull("speed 0", MonsterInfo.loadMonsters(text("monster\n{\ntype = bat\nspeed = 0\n}\n")));
	}

	static DataInputStream bitAtATime(byte[] data)
	{
		// a jar's stream may hand out less than a read asks for
		return new DataInputStream(new ByteArrayInputStream(data)
		{
			public int read(byte[] b, int off, int len)
			{
				// Caps every bulk read at one byte, so a loader that reads only once gets a short
				// record.
				return super.read(b, off, Math.min(len, 1));
			}
		});
	}

	@Test
	public void recordsAreReadWholeFromAStreamThatGivesABitAtATime()
	{
		// width 2, no properties, two rows
		byte[] record = {0, 2, 0, 1, 2, 3, 4};
		// After the two-byte width 2 and the zero property byte, four pixel bytes are left, which
		// at width 2 make the two rows.
		BinImage image = BinImage.read(bitAtATime(record), record.length);
		assertEquals(2, image.rowCount);
		assertArrayEquals(new byte[] {1, 2, 3, 4}, image.pixels);

		// a map header: 30 columns, 40 rows, 16-pixel tiles, start at 5, 7
		TileMap map = new TileMap(null) {};
		// These shorts are low byte first: 30,0 is 30 columns and 40,0 is 40 rows. The image
		// record above stores its width high byte first.
		map.stream = bitAtATime(new byte[] {30, 0, 40, 0, 0, 0, 16, 0, 5, 0, 7, 0, 1, 0});
		map.loadHeader();
		assertEquals(40, map.mapRows);
		assertEquals(16, TileMap.tileSize);
		assertEquals(7, map.startY);
	}

	@Test
	public void namesListsAndCommentsAreRead()
	{
		GameInfo game = (GameInfo)GameInfo.load(text("game\n{\ntowerCount = 2\ntowerType = ice, mortal\n"
				+ "towerX = 4, 6\n// startHP = 1\nstartHP = 7 // comment\n}\n")).elementAt(0);
		// Names stand for type numbers, ice for 4 and mortal for 10, and a list may give several
		// of them.
		assertArrayEquals(new int[] {4, 10}, game.towerTypes);
		assertArrayEquals(new int[] {4, 6}, game.towerX);
		// The startHP = 7 line ends in a comment, so its 7 is never read and startHp keeps 100.
		assertEquals("a line with a comment is skipped whole", 100, game.startHp);

		LevelInfo level = (LevelInfo)LevelInfo.load(text("level\n{\nmonster = owl\nstory = 999\n}\n")).elementAt(0);
		assertEquals(4, level.monster);
		// The name owl gives monster 4. Story 999 is not kept: storyIndex is -1, the value
		// CampaignTest treats as no story.
		assertEquals(-1, level.storyIndex);
	}
}
