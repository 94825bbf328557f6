/*
 * Parses tower definitions from a text stream into TowerInfo records and keeps shared static
 * tables of icons, level icons, animation frames and frame sequences, all indexed by the type
 * number that parseType produces. loadTowers reads "tower" blocks of field=value lines and returns
 * them as a Vector. loadImages fills the icon and frame tables once through a TileTable. getIcon,
 * createTower, getFrames and getLevelIcons read those tables, so loadImages must run first.
 * getSequences reads a table that is built at class load and works without it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Vector;

public final class TowerInfo extends InfoParser
{
	/**
	 * Set from parseType, so an unrecognised name in the file leaves -1 here.
	 */
	public int type;

	/**
	 * Stays -1 when the block has no "title" line, and likewise for description.
	 */
	public int title = -1;
	public int description = -1;

	/**
	 * Stored one lower than the file value, so "unlock = 1" gives 0.
	 */
	public int unlockIndex;
	public int charges;

	public boolean onRoad;
	public boolean air;
	public boolean ground;

	/**
	 * Sets the length of every per-level array below, so "upgrade" must come before price, damage,
	 * range, delay, effectTime and effectPower in a block; if it comes later, those arrays are
	 * built with length 0.
	 */
	public int upgrade;
	public int shootTime;

	public int[] prices;
	public int[] damages;
	public int[] ranges;
	public int[] delays;
	/**
	 * Codes from loadTowers: none 0, freeze 1, poison 2, bash 3, robber 4; any other name leaves
	 * the value it already had.
	 */
	public int effect;
	public int[] effectTimes;
	public int[] effectPowers;

	/**
	 * Each row is {normal, gray} for one type, as read by getIcon.
	 */
	private static ImageFrame[][] icons = null;
	private static ImageFrame[][] levelIcons = null;
	private static ImageFrame[][] frames = null;
	/**
	 * One list of pairs per type slot; the first entry of each pair counts up from 0. Each
	 * non-null list has as many pairs as frames holds for that slot: 8 for slot 0, 11 for slot 7,
	 * 3 for slot 10. Slots 8 and 9 are null, matching null frames.
	 */
	private static int[][][] sequences =
	{
		// Normal //
		{
			{0,1000},
			{1,10},
			{2,10},
			{3,10},
			{4,10},
			{5,10},
			{6,10},
			{7,10}
		},
		// Cannon //
		{
			{0,10},
			{1,10},
			{2,10},
			{3,10},
			{4,10},
			{5,10},
			{6,10}
		},
		// Air //
		{
			{0,800},
			{1,10},
			{2,10},
			{3,10},
			{4,10},
			{5,10},
			{6,10}
		},
		// Hold //
		{
			{0,800},
			{1,10},
			{2,10},
			{3,10},
			{4,10},
			{5,10},
			{6,10},
			{7,10}
		},
		// Ice //
		{
			{0,1000},
			{1,10},
			{2,10},
			{3,10},
			{4,10},
			{5,10},
			{6,10}
		},
		// Poison //
		{
			{0,800},
			{1,10},
			{2,10},
			{3,10},
			{4,10},
			{5,10},
			{6,10}
		},
		// Rogue //
		{
			{0,800},
			{1,10},
			{2,10},
			{3,10},
			{4,10},
			{5,10},
			{6,10}
		},
		// Super //
		{
			{0,2000},
			{1, 10},
			{2, 10},
			{3, 10},
			{4, 10},
			{5, 10},
			{6, 10},
			{7, 10},
			{8, 10},
			{9, 10},
			{10, 10}
		},
		// Root //
		null,
		// Bleed //
		null,
		// Mortal //
		{
			{0,100},
			{1,100},
			{2,100}
		}
	};
	
	/**
	 * Private, so instances come only from loadTowers.
	 */
	private TowerInfo() { }

	/**
	 * Note ice is 4 and hold is 3, which matches the slot order of sequences. Unknown names give
	 * -1, which the static getters would reject with an ArrayIndexOutOfBoundsException.
	 */
	public static final int parseType(String _s)
	{
		if (_s.equals("normal"))
			return 0;
		if (_s.equals("cannon"))
			return 1;
		if (_s.equals("air"))
			return 2;
		if (_s.equals("ice"))
			return 4;
		if (_s.equals("hold"))
			return 3;
		if (_s.equals("poison"))
			return 5;
		if (_s.equals("rogue"))
			return 6;
		if (_s.equals("super"))
			return 7;
		if (_s.equals("root"))
			return 8;
		if (_s.equals("bleed"))
			return 9;
		if (_s.equals("mortal"))
			return 10;
		return -1;
	}

	public static final Vector loadTowers(DataInputStream _s)
	{
		boolean contin = true;
		String line;
		String field, value;
		int index;
		TowerInfo tower;
		Vector output = new Vector();

		try
		{
			line = readLine(_s).trim();
			
			while (contin)
			{
				// A block starts only on a line that is exactly "tower" after trimming; other
				// lines between blocks are skipped.
				if (line.equals("tower"))
				{
					// The line after "tower" is discarded without being checked, whatever it
					// holds.
					readLine(_s);
					
					tower = new TowerInfo();
					
					line = readLine(_s).trim();
					// The block ends at the first line starting with "}". End of input inside a
					// block reaches the outer catch and drops every tower.
					while (!line.startsWith("}"))
					{
						// Any line containing "//" is skipped whole, even if the comment follows a
						// value.
						if (line.indexOf("//") < 0)
						{
							field = "";
							value = "";
							index = line.indexOf("=");
							// Needs a non-empty name before "="; lines without one keep field ""
							// and match no branch.
							if (index > 0)
							{
								// The split is at the first "=", so "damage = 5,10,15" gives field
								// "damage" and value "5,10,15".
								field = (line.substring(0,line.indexOf("="))).trim();
								value = (line.substring(line.indexOf("=")+1,line.length())).trim();
							}
						
							if (field.equals("type"))
								tower.type = parseType(value);
							else if (field.equals("onroad"))
							{
								if (value.equals("true"))
									tower.onRoad = true;
								else
									tower.onRoad = false;
							}
							else if (field.equals("air"))
							{
								if (value.equals("true"))
									tower.air = true;
								else
									tower.air = false;
							}
							else if (field.equals("ground"))
							{
								if (value.equals("true"))
									tower.ground = true;
								else
									tower.ground = false;
							}
							else if (field.equals("upgrade"))
								tower.upgrade = Integer.parseInt(value);
							else if (field.equals("shootTime"))
								tower.shootTime = Integer.parseInt(value);
							else if (field.equals("charges"))
								tower.charges = Integer.parseInt(value);
							else if (field.equals("title"))
								tower.title = Integer.parseInt(value);
							else if (field.equals("description"))
								tower.description = Integer.parseInt(value);
							else if (field.equals("unlock"))
								tower.unlockIndex = Integer.parseInt(value)-1;
							else if (field.equals("effect"))
							{
								if (value.equals("none"))
									tower.effect = 0;
                                else if (value.equals("freeze"))
                                    tower.effect = 1;
                                else if (value.equals("bash"))
                                	tower.effect = 3;
                                else if (value.equals("poison"))
                                	tower.effect = 2;
                                else if(value.equals("robber"))
                                    tower.effect = 4;
							}
							else if (field.equals("price"))
							{
								tower.prices = new int[tower.upgrade];

								parseSepInts(value, ",", tower.prices);
							}
							else if (field.equals("damage"))
							{
								tower.damages = new int[tower.upgrade];

								parseSepInts(value, ",", tower.damages);
							}
							else if (field.equals("range"))
							{
								tower.ranges = new int[tower.upgrade];

								parseSepInts(value, ",", tower.ranges);
							}
							else if (field.equals("delay"))
							{
								tower.delays = new int[tower.upgrade];

								parseSepInts(value, ",", tower.delays);
							}
							else if (field.equals("effectTime"))
							{
								tower.effectTimes = new int[tower.upgrade];

								parseSepInts(value, ",", tower.effectTimes);
							}
							else if (field.equals("effectPower"))
							{
								tower.effectPowers = new int[tower.upgrade];

								parseSepInts(value, ",", tower.effectPowers);
							}
						}

						line = readLine(_s).trim();
					}
					output.addElement(tower);
				}

				// End of input is signalled by EOFException; line then keeps its old value only
				// until the loop test sees contin false.
				try
				{
					line = readLine(_s);
				}
				catch (EOFException e)
				{
					contin = false;
				}
				line = line.trim();
			}
		}
		catch (Exception e)
		{
			// Any failure discards towers already parsed, not just the bad one.
			output = null;

			Log.log("TowerInfo::load = " + e);
		}

		// An empty result is also returned as null, so callers see the same value for no towers
		// and for a failure.
		if (output != null && output.size() == 0)
			output = null;

		return output;
	}

	public static final void loadImages()
	{
		try
		{
			// Every request must come before table.loadImages(), because the returned ids are
			// indices into the array it builds.
			TileTable table = new TileTable();
			int i;

			icons = new ImageFrame[11][2];

			short puddle = table.requestId(69);

			short normalIcon = table.requestId(67);
			short normalFrame = table.requestId(68);

			short cannonIcon = table.requestId(65);
			short cannonFrame = table.requestId(66);
			
			short airFrame = table.requestId(62);

			// Later code reads images[base+1] and images[base+2], so it relies on requestIds
			// returning the index of the first of a consecutive run.
			short normalLevel = table.requestIds(new int[] {70, 71, 72});
			short cannonLevel = table.requestIds(new int[] {76, 77, 78});
			short holdLevel = table.requestIds(new int[] {73, 74, 75});
			short airLevel = table.requestIds(new int[] {85, 86, 87});
			short rogueLevel = table.requestIds(new int[] {82, 83, 84});
			short iceLevel = table.requestIds(new int[] {79, 80, 81});

			short normalIDs = table.requestIds(new int[] {47, 48, 49, 50, 51, 52, 53, 54});
			short cannonIDs = table.requestIds(new int[] {40, 41, 42, 43, 44, 45, 46});
			short airIDs = table.requestIds(new int[] {55, 56, 57, 58, 59, 60, 61});
			short holdIDs = table.requestIds(new int[] {7, 8, 9, 10, 11, 12, 13, 14});
			short superIDs = table.requestIds(new int[] {0, 1, 2, 3, 4, 5, 6});
			short poisonIDs = table.requestIds(new int[] {33, 34, 35, 36, 37, 38, 39});
			short rogueIDs = table.requestIds(new int[] {26, 27, 28, 29, 30, 31, 32});
			short iceIDs = table.requestIds(new int[] {15, 18, 19, 20, 21, 22, 23, 24, 25, 16, 17});
			short specialIDs = table.requestIds(new int[] {63, 64});

			ImageFrame[] images = table.loadImages();

			// Towers 0 to 7 all share the same icon
			icons[0][0] = images[puddle];
			// For slots 0 to 7 the gray entry is the same image, so getIcon ignores _gray there.
			icons[0][1] = images[puddle];
			icons[1][0] = images[puddle];
			icons[1][1] = images[puddle];
			icons[5][0] = images[puddle];
			icons[5][1] = images[puddle];
			icons[2][0] = images[puddle];
			icons[2][1] = images[puddle];
			icons[6][0] = images[puddle];
			icons[6][1] = images[puddle];
			icons[7][0] = images[puddle];
			icons[7][1] = images[puddle];
			icons[4][0] = images[puddle];
			icons[4][1] = images[puddle];
			icons[3][0] = images[puddle];
			icons[3][1] = images[puddle];

			icons[8][0] = images[normalIcon];
			icons[8][1] = images[normalFrame];

			icons[9][0] = images[cannonIcon];
			icons[9][1] = images[cannonFrame];

			icons[10][0] = images[airFrame];
			icons[10][1] = images[airFrame];

			levelIcons = new ImageFrame[11][];

			levelIcons[0] = new ImageFrame[3];

			levelIcons[0][0] = images[normalLevel];
			levelIcons[0][1] = images[normalLevel+1];
			levelIcons[0][2] = images[normalLevel+2];
			// Slot 6 shares the same array object as slot 0, and slot 3 below shares slot 1's, so
			// a write to one shows in the other.
			levelIcons[6] = levelIcons[0];

			levelIcons[1] = new ImageFrame[3];

			levelIcons[1][0] = images[cannonLevel];
			levelIcons[1][1] = images[cannonLevel+1];
			levelIcons[1][2] = images[cannonLevel+2];

			levelIcons[5] = new ImageFrame[3];

			levelIcons[5][0] = images[holdLevel];
			levelIcons[5][1] = images[holdLevel+1];
			levelIcons[5][2] = images[holdLevel+2];

			levelIcons[2] = new ImageFrame[3];

			levelIcons[2][0] = images[airLevel];
			levelIcons[2][1] = images[airLevel+1];
			levelIcons[2][2] = images[airLevel+2];

			levelIcons[7] = new ImageFrame[3];

			levelIcons[7][0] = images[rogueLevel];
			levelIcons[7][1] = images[rogueLevel+1];
			levelIcons[7][2] = images[rogueLevel+2];

			levelIcons[4] = new ImageFrame[3];

			levelIcons[4][0] = images[iceLevel];
			levelIcons[4][1] = images[iceLevel+1];
			levelIcons[4][2] = images[iceLevel+2];

			// Slots 8 to 10 have no level icons

			levelIcons[3] = levelIcons[1];

			frames = new ImageFrame[11][];

			frames[0] = new ImageFrame[8];

			for (i = 0; i < 8; i++)
				frames[0][i] = images[normalIDs+i];

			frames[1] = new ImageFrame[7];

			for (i = 0; i < 7; i++)
				frames[1][i] = images[cannonIDs+i];

			frames[2] = new ImageFrame[7];

			for (i = 0; i < 7; i++)
				frames[2][i] = images[airIDs+i];

			frames[4] = new ImageFrame[7];

			for (i = 0; i < 7; i++)
				frames[4][i] = images[superIDs+i];

			frames[5] = new ImageFrame[7];

			for (i = 0; i < 7; i++)
				frames[5][i] = images[poisonIDs+i];

			frames[3] = new ImageFrame[8];

			for (i = 0; i < 8; i++)
				frames[3][i] = images[holdIDs+i];

			frames[6] = new ImageFrame[7];

			for (i = 0; i < 7; i++)
				frames[6][i] = images[rogueIDs+i];

			frames[7] = new ImageFrame[11];

			for (i = 0; i < 11; i++)
				frames[7][i] = images[iceIDs+i];

			// Slots 8 and 9 get no frames; getFrames returns null for them.
			frames[8] = null;
			frames[9] = null;

			frames[10] = new ImageFrame[3];
			// Slot 10 begins with the same image used as its icon, followed by the two images of
			// specialIDs.
			frames[10][0] = images[airFrame];
			for (i = 0; i < 2; i++)
				frames[10][i+1] = images[specialIDs+i];
		}
		catch (Exception e)
		{
			Log.log("TowerInfo::LoadImages = " + e);
		}
	}

	/**
	 * Needs loadImages to have run, or icons is null and this throws.
	 */
	public static final ImageFrame getIcon(int _type, boolean _gray)
	{
		if (_gray)
			return icons[_type][1];
		else
			return icons[_type][0];
	}

	/**
	 * Slots 8 to 10 are the ones createTower builds as a plain ImageSprite rather than a
	 * BasicTower.
	 */
	public static final boolean isSpecial(int _id)
	{
		switch (_id)
		{
			case 8:
			case 9:
			case 10:
				return true;
		}
		return false;
	}

	public static final MenuElement createTower(int _id)
	{
		switch (_id)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				// Uses the second animation frame (index 1) of the type, so each of slots 0 to 7
				// needs at least two frames.
				return new BasicTower(icons[_id][0], frames[_id][1], 33);
			case 8:
			case 9:
			case 10:
				return new ImageSprite(icons[_id][0].image);
		}
		// Any id outside 0 to 10 gives null rather than an exception.
		return null;
	}

	/**
	 * Returns the shared array itself, so changes made by the caller affect every later caller.
	 */
	public static final ImageFrame[] getFrames(int _id)
	{
		return frames[_id];
	}

	/**
	 * Null for slots 8 to 10, which get no level icons.
	 */
	public static final ImageFrame[] getLevelIcons(int _id)
	{
		return levelIcons[_id];
	}

	/**
	 * Null for slots 8 and 9.
	 */
	public static final int[][] getSequences(int _type)
	{
		return sequences[_type];
	}
}
