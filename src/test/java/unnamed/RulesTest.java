/*
 * Tests the game rules directly on a GameEngine with no MIDlet. Before each test, the monster and
 * tower configs are set by reflection, the tower images are loaded, and the whole of /map1.map is
 * loaded into the normal map, which then becomes active. Each test builds its own creeps and
 * towers and checks the route, placement, hit points, rewards, effects, targeting and lives.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/** The rules under the jobs, on the engine and map one level below the MIDlet. */
public class RulesTest
{
	GameEngine engine;

	static int hp(Creep creep) throws Exception
	{
		return ((Integer)Phone.get(creep, "hp")).intValue();
	}

	@Before
	public void engineOnTheFirstMap() throws Exception
	{
		engine = new GameEngine(null, null);
		Phone.set(engine, "monsterConfigs", MonsterInfo.loadMonsters(ConfigTest.open("/monsters.txt")));
		Phone.set(engine, "towerConfigs", TowerInfo.loadTowers(ConfigTest.open("/towers.txt")));
		TowerInfo.loadImages();
		GameMap map = engine.normalMap;
		map.loadMap("/map1.map");
		// loadNextPart returns false until the last part is in, so the empty loop loads the whole
		// map before finishLoading runs.
		while (!map.loadNextPart())
			;
		map.finishLoading();
		engine.activeMap = map;
	}

	Creep creep(int type, int level)
	{
		MonsterInfo.loadImages(type, false);
		// With 16-pixel tiles, 56, 24 is the middle of column 3, row 1, at the start of the road.
		Creep creep = new Creep(type, level, engine, 56, 24, 0);
		creep.spawn();
		return creep;
	}

	@Test
	public void theRoadTurnsEveryWayAndLeadsOffTheMap() throws Exception
	{
		// the route probe of GameEngine.findPassPoints: a fixed-level creep moving a tile a step
		Creep probe = new Creep(Creep.TYPE_FIXED_LEVEL, 0, engine, 56, 24, 0);
		String corners = "";
		int lastX = probe.x, lastY = probe.y;
		for (int i = 0; i < 200 && probe.isReady(); i++)
		{
			probe.update(0);
			// Any step without sideways movement counts as D, so the string records only changes
			// of direction.
			String turn = probe.x > lastX ? "R" : probe.x < lastX ? "L" : "D";
			if (!corners.endsWith(turn))
				corners += turn;
			lastX = probe.x;
			lastY = probe.y;
		}
		assertEquals("DRDLD", corners);
		assertFalse(probe.isReady());
		// The road leaves the map through column 6, and 6 * 16 + 8 = 104 is the middle x of that
		// column.
		assertEquals(6 * 16 + 8, lastX);
		assertTrue(lastY > engine.activeMap.mapHeightPx);
	}

	@Test
	public void towersGoOnFreeGroundAndTrapsOnTheRoad()
	{
		GameMap map = engine.activeMap;
		assertTrue(map.isClearArea(6, 2));
		assertFalse(map.isRoadArea(6, 2));
		assertTrue(map.isRoadArea(3, 2));
		assertFalse("half road, half ground", map.isClearArea(2, 2) || map.isRoadArea(2, 2));
		assertFalse("off the map", map.isClearArea(19, 2));

		// a built tower takes its area until it is removed
		assertTrue(map.fillArea(6, 2, (byte)1));
		assertFalse(map.isClearArea(6, 2));
		assertTrue(map.convertArea(6, 2));
		assertTrue(map.isClearArea(6, 2));

		Phone.set(engine, "cursorX", new int[] {3, 0});
		Phone.set(engine, "cursorY", new int[] {2, 0});
		// With the cursor on road column 3, row 2, the trap type 8 can be built there and type 0
		// cannot.
		assertTrue(engine.isBuildable(8));
		assertFalse(engine.isBuildable(0));
	}

	@Test
	public void hpAndKillRewardGrowWithTheLevel() throws Exception
	{
		// walker: hp 10 * (8 * level / 1 + 1), reward 6 * (1 * level / 4 + 1)
		Creep creep = creep(0, 4);
		// At level 4: 8 * 4 / 1 + 1 = 33, so hp is 10 * 33 = 330. The reward is 6 * (4 / 4 + 1) =
		// 12.
		assertEquals(330, hp(creep));

		int before = engine.getResources();
		creep.applyAttack(329, 0, 0, 0, 0);
		// The kill and its reward are checked after an update. A hit of 329 leaves 1 hp and pays
		// nothing.
		creep.update(40);
		assertEquals(before, engine.getResources());
		creep.applyAttack(1, 0, 0, 0, 0);
		creep.update(40);
		assertEquals(before + 12, engine.getResources());
		assertFalse(creep.isReady());
	}

	@Test
	public void effectsSlowStopPoisonAndRobUnlessTheCreepResists() throws Exception
	{
		// poison: a tick of 3 each 1000 ms of its 2500
		Creep creep = creep(0, 0);
		creep.applyAttack(0, 2, 2500, 3, 0);
		assertTrue(creep.isPoisoned());
		// Seven updates of 400 ms make 2800 ms, which is past 2500. Ticks at 1000 and 2000 each
		// take 3, so hp goes from 10 to 4.
		for (int i = 0; i < 7; i++)
			creep.update(400);
		assertEquals(10 - 6, hp(creep));
		assertFalse(creep.isPoisoned());

		// the spider resists poison
		Creep spider = creep(2, 0);
		spider.applyAttack(0, 2, 2500, 3, 0);
		assertFalse(spider.isPoisoned());

		// robber ticks pay the attacker instead of hurting
		Creep robbed = creep(0, 0);
		int before = engine.getResources();
		robbed.applyAttack(0, 4, 1000, 7, 0);
		robbed.update(1000);
		assertEquals(before + 7, engine.getResources());
		assertEquals(10, hp(robbed));

		// freeze halves the pace, bash stops it
		Creep free = creep(0, 0), frozen = creep(0, 0), bashed = creep(0, 0);
		frozen.applyAttack(0, 1, 5000, 0, 0);
		bashed.applyAttack(0, 3, 5000, 0, 0);
		for (int i = 0; i < 20; i++)
		{
			free.update(40);
			frozen.update(40);
			bashed.update(40);
		}
		// After 20 frames of 40 ms, the frozen creep has moved down but less far than the free
		// one.
		assertTrue(frozen.y > 24 && frozen.y - 24 < free.y - 24);
		assertEquals(24, bashed.y);
	}

	@Test
	public void towersTargetWhatTheyCanHitAndEffectTowersPreferFreshCreeps() throws Exception
	{
		Method best = GameEngine.class.getDeclaredMethod("getBestMob", Tower.class);
		best.setAccessible(true);
		// a tower at column 1, row 0 covers the start of the road
		Tower ice = new Tower(4, 1, 0, engine, 0);
		Tower air = new Tower(2, 1, 0, engine, 0);
		Tower trap = new Tower(8, 3, 0, engine, 0);
		Creep frozen = creep(0, 0), fresh = creep(0, 0), bat = creep(1, 0);
		frozen.applyAttack(0, 1, 5000, 0, 0);
		engine.mobs = new Creep[] {frozen, fresh, bat};

		// getBestMob returns an index into mobs. The ice tower passes over the frozen creep for
		// the fresh one at 1, and the air tower picks the bat at 2.
		assertEquals(1, best.invoke(engine, ice));
		assertEquals(2, best.invoke(engine, air));
		// a trap on the road lets a bat fly over it
		engine.mobs = new Creep[] {bat, fresh};
		assertEquals(1, best.invoke(engine, trap));

		// out of range: no target
		Creep far = creep(0, 0);
		far.y = 400;
		engine.mobs = new Creep[] {far};
		// -1 means no target; at y 400 the creep is far below the tower's range.
		assertEquals(-1, best.invoke(engine, ice));
	}

	@Test
	public void aLeakingCreepCostsOneLifeAndABossAllOfThem() throws Exception
	{
		Phone.set(engine, "lives", Integer.valueOf(20));
		// A normal leak takes one life, from 20 to 19. With true, all the remaining lives go, from
		// 19 to 0.
		engine.loseLife(false);
		assertEquals(19, ((Integer)Phone.get(engine, "lives")).intValue());
		engine.loseLife(true);
		assertEquals(0, ((Integer)Phone.get(engine, "lives")).intValue());
	}
}
