package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.Test;

public class ConfigTest
{
	static DataInputStream open(String resource)
	{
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
}
