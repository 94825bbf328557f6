/*
 * Reads monster definitions from a text stream into MonsterInfo objects, and keeps static per-type
 * animation tables and image caches that every monster shares. loadMonsters reads line by line,
 * and each line equal to "monster" opens a block of key = value lines that ends at a line starting
 * with "}". A speed entry rewrites the frame durations of its whole type, so the last speed read
 * for a type applies to every monster of that type. loadImages holds frames for one type at a
 * time, plus shared overlay, boss and aux frames, and the getters return these same arrays
 * rather than copies.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Vector;

public final class MonsterInfo extends InfoParser
{
	public static final int[] 	stepSizes = new int[]{ 4, 4, 5, 4, 8, 4, 16 };
	
	public int 					typeId = 0;
	public boolean 				flying = false;
	public int 					descriptionId = -1;
	public int 					speed = 0;
	public int					delay = 1000;

	public int 					baseHP = 0;
	public int 					mulHP = 0;
	public int 					divHP = 0;
	public int 					addHP = 0;

	public int 					baseWorth = 0;
	public int 					mulWorth = 0;
	public int 					divWorth = 0;
	public int 					addWorth = 0;

	public boolean 				resistPoison = false;
	public boolean 				resistBash = false;
	public boolean 				resistRobber = false;
	public boolean 				resistFreeze = false;

	private static int 			defaultTimingA = (500);
	private static int 			defaultTimingB = (500);
	private static int 			defaultTimingC = (500);
	private static int 			defaultTimingD = (500);
	private static int 			defaultTimingE = (500);
	private static int 			defaultTimingF = (500);
	
	/**
	 * Indexed by type id, then step, and each step is {frame index into that type's loaded images,
	 * duration}. Types 1 and 4 use three steps per facing, so their frames run north 0-2, east
	 * 3-5, west 6-8 and south 9-11, which matches the twelve sprite ids loadImages loads for them.
	 */
	private static int[][][] 	northFrames = 
	{
	    {{0, defaultTimingA}, {1, defaultTimingA}, {2, defaultTimingA}, {3, defaultTimingA}}, 
	    {{0, defaultTimingB}, {1, defaultTimingB}, {2, defaultTimingB}}, 
		{{0, defaultTimingC}, {1, defaultTimingC}, {2, defaultTimingC}, {3, defaultTimingC}},
		{{0, defaultTimingD}, {1, defaultTimingD}, {2, defaultTimingD}, {3, defaultTimingD}},
		{{0, defaultTimingE}, {1, defaultTimingE}, {2, defaultTimingE}        },
		{{0, defaultTimingF}, {1, defaultTimingF}, {2, defaultTimingF}, {3, defaultTimingF}}
	};
	private static int[][][] 	eastFrames = 
	{
		{{4, defaultTimingA}, {5, defaultTimingA}, {6, defaultTimingA}, {7, defaultTimingA}},
		{{3, defaultTimingB}, {4, defaultTimingB}, {5, defaultTimingB}},
		{{4, defaultTimingC}, {5, defaultTimingC}, {6, defaultTimingC}, {7, defaultTimingC}},
		{{4, defaultTimingD}, {5, defaultTimingD}, {6, defaultTimingD}, {7, defaultTimingD}},
		{{3, defaultTimingE}, {4, defaultTimingE}, {5, defaultTimingE}                    },
		{{4, defaultTimingF}, {5, defaultTimingF}, {6, defaultTimingF}, {7, defaultTimingF}}
	};
	private static int[][][] 	westFrames = 
	{
		{{8, defaultTimingA}, {9, defaultTimingA}, {10, defaultTimingA}, {11, defaultTimingA}},
		{{6, defaultTimingB}, {7, defaultTimingB}, {8, defaultTimingB}},
		{{8, defaultTimingC}, {9, defaultTimingC}, {10, defaultTimingC}, {11, defaultTimingC}},
		{{8, defaultTimingD}, {9, defaultTimingD}, {10, defaultTimingD}, {11, defaultTimingD}},
		{{6, defaultTimingE}, {7, defaultTimingE}, {8, defaultTimingE}},
		{{8, defaultTimingF}, {9, defaultTimingF}, {10, defaultTimingF}, {11, defaultTimingF}}
	};
	/**
	 * Type 2 ends on frame 13 again, so its highest frame index is 14, which matches the fifteen
	 * sprite ids loaded for type 2.
	 */
	private static int[][][] 	southFrames = 
	{
		{{12, defaultTimingA}, {13, defaultTimingA}, {14, defaultTimingA}, {15, defaultTimingA}},
		{{9, defaultTimingB}, {10, defaultTimingB}, {11, defaultTimingB}},
		{{12, defaultTimingC}, {13, defaultTimingC}, {14, defaultTimingC}, {13, defaultTimingC}},
		{{12, defaultTimingD}, {13, defaultTimingD}, {14, defaultTimingD}, {15, defaultTimingD}},
		{{9, defaultTimingE}, {10, defaultTimingE}, {11, defaultTimingE}},
		{{12, defaultTimingF}, {13, defaultTimingF}, {14, defaultTimingF}, {15, defaultTimingF}}
	};

	/**
	 * One slot per type id 0-5; loadImages sets every slot except the requested one to null.
	 */
	private static ImageFrame[][] 
								monsterImages = new ImageFrame[6][];
	
	private static ImageFrame[] overlayImages = null;
	private static ImageFrame[] bossImages = null;
	private static ImageFrame 	auxImage = null;
	
	/**
	 * Private, so instances only come from loadMonsters; any field the block does not set keeps
	 * its default above.
	 */
	private MonsterInfo()
	{
		descriptionId = -1;
		delay = 1000;
	}
	
	/**
	 * Uses integer division, so speed 4 gives 50 ms per step, speed 3 gives 66, and any speed
	 * above 200 gives 0. Speed 0 throws ArithmeticException, which makes loadMonsters return null.
	 * It writes the tables of the current typeId, so a speed line placed before the type line
	 * changes type 0's timings, and a typeId of -1 throws.
	 */
	private void applySpeed()
	{
		int cycleTime = 200/speed;
		
		for(int i = 0; i < northFrames[typeId].length; i++)
			northFrames[typeId][i][1] = cycleTime;

		for(int i = 0; i < southFrames[typeId].length; i++)
			southFrames[typeId][i][1] = cycleTime;

		for(int i = 0; i < eastFrames[typeId].length; i++)
			eastFrames[typeId][i][1] = cycleTime;

		for(int i = 0; i < westFrames[typeId].length; i++)
			westFrames[typeId][i][1] = cycleTime;
	}
	
	/**
	 * Returns the index used by the frame and image tables, or -1 for any other name; the match is
	 * exact and case-sensitive.
	 */
	public static final int typeFromName(String name)
	{
		if(name.equals("walker")) return 0;
		else if(name.equals("bat")) return 1;
		else if(name.equals("spider")) return 2;
		else if(name.equals("golem")) return 3;
		else if(name.equals("owl")) return 4;
		else if(name.equals("dino")) return 5;
		
		return -1;
	}
	
	/**
	 * Returns a Vector of MonsterInfo, or null when nothing was parsed or any step failed; lines
	 * outside monster blocks are read and ignored.
	 */
	public static final Vector loadMonsters(DataInputStream source)
	{
		Vector monsters = new Vector();
		
		try
		{
			String line = readLine(source);
			String command = line.trim();
			boolean readMore = true;
			
			while(readMore)
			{
				if(command.equals("monster"))
				{
					// The loop reads again before this line is ever trimmed. On its first pass the
					// loop tests the command, which still holds "monster", finds no key and moves
					// on, so the line right after "monster", such as an opening brace, is always
					// skipped.
					line = readLine(source);
					
					String key, value;
					MonsterInfo monster = new MonsterInfo();
					
					for(; !command.startsWith("}"); line = readLine(source), command = line.trim())
					{
						// A line that holds "//" anywhere is dropped whole, even when a key and
						// value come before the comment.
						if(command.indexOf("//") >= 0)
							continue;
						
						key = "";
						value = "";
						
						// The split is at the first "=", so "speed = 4" gives key "speed" and
						// value "4"; a line without "=", or one that starts with it, leaves the
						// key empty and matches nothing.
						if(command.indexOf("=") > 0)
						{
							line = command.substring(0, command.indexOf("="));
							key = line.trim();
							line = command.substring(command.indexOf("=")+1, command.length());
							value = line.trim();
						}

						// An unknown type name stores -1. A value that Integer.parseInt rejects
						// throws, and that discards every monster read so far.
						if(key.equals("type")) monster.typeId = typeFromName(value);
						else if(key.equals("description")) monster.descriptionId = Integer.parseInt(value);
						else if(key.equals("air"))
						{
							// Only the exact text "true" sets the flag; any other value, "TRUE"
							// included, clears it.
							if(value.equals("true")) monster.flying = true;
							else monster.flying = false;
						}
						else if(key.equals("speed"))
						{
							monster.speed = Integer.parseInt(value);
							monster.applySpeed();
						}
						else if(key.equals("delay"))
						{
							monster.delay = Integer.parseInt(value);
						}
						else if(key.equals("baseHP")) monster.baseHP = Integer.parseInt(value);
						else if(key.equals("mulHP")) monster.mulHP = Integer.parseInt(value);
						else if(key.equals("divHP")) monster.divHP = Integer.parseInt(value);
						else if(key.equals("addHP")) monster.addHP = Integer.parseInt(value);
						else if(key.equals("baseWorth")) monster.baseWorth = Integer.parseInt(value);
						else if(key.equals("mulWorth")) monster.mulWorth = Integer.parseInt(value);
						else if(key.equals("divWorth")) monster.divWorth = Integer.parseInt(value);
						else if(key.equals("addWorth")) monster.addWorth = Integer.parseInt(value);
						else if(key.equals("resistFreeze"))
						{
							if(value.equals("true")) monster.resistFreeze = true;
							else monster.resistFreeze = false;
						}
						else if(key.equals("resistPoison"))
						{
							if(value.equals("true")) monster.resistPoison = true;
							else monster.resistPoison = false;
						}
						else if(key.equals("resistBash"))
						{
							if(value.equals("true")) monster.resistBash = true;
							else monster.resistBash = false;
						}
						else if(key.equals("resistRobber"))
						{
							if(value.equals("true")) monster.resistRobber = true;
							else monster.resistRobber = false;
						}
					}
					
					monsters.addElement(monster);
				}
				
				// Only an EOFException between blocks ends the loop normally; end of stream on the
				// first read or inside a block reaches the outer catch, and the method returns
				// null.
				try
				{
					line = readLine(source);
				}
				catch(EOFException exception)
				{
					readMore = false;
				}
				
				command = line.trim();
			}
		}
		catch(Exception exception)
		{
			monsters = null;
			Log.log("MonsterInfo::load = "+exception);
		}
		
		// An empty stream and a failed parse both give null.
		if(monsters != null && monsters.size() == 0)
			monsters = null;
		
		return monsters;
	}

	/**
	 * type must be 0-5; other values throw inside the try and are only logged. Frames of every
	 * other type are released first, so getImages returns null for any type except the one loaded
	 * last.
	 */
	public static final void loadImages(int type, boolean boss)
	{
		try
		{
			Log.log("MonsterInfo::LoadImages BEGIN");
			
			for(int i=0; i < monsterImages.length; i++)
				if(type != i)
					monsterImages[i] = null;
			
			SpriteLoader sprites = new SpriteLoader();
			
			if(monsterImages[type] == null)
			{
				// Each position in a list is the frame index the tables use, so for type 0 frame 0
				// is sprite 71 and frame 1 is sprite 75.
				switch(type)
				{
				case 0:
					sprites.requestIds(new int[]{71, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 72, 73, 74});
					break;
				case 1:
					sprites.requestIds(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11});
					break;
				case 2:
					sprites.requestIds(new int[]{56, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 57, 58});
					break;
				case 3:
					sprites.requestIds(new int[]{28, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 29, 30, 31});
					break;
				case 4:
					sprites.requestIds(new int[]{44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55});
					break;
				case 5:
					sprites.requestIds(new int[]{12, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 13, 14, 15});
					break;
				}
				
	 			Log.log("1");
				monsterImages[type] = sprites.loadImages();
				Log.log("2");
			}
			
			// Overlay frames are the four consecutive ids 88-91, and boss frames are 92-95.
			final short overlayBaseIndex = 88;
			final short bossBaseIndex = 92;
			// -1 means the image was already cached and not added this call; the values returned
			// by add are used as positions in the array from the next build.
			short aux = -1, base1 = -1, base2 = -1;
			
			if(auxImage == null)
				aux = sprites.requestId(87);
			
			if(overlayImages == null)
			{
				base1 = sprites.requestId(overlayBaseIndex);
				sprites.requestId(overlayBaseIndex+1);
				sprites.requestId(overlayBaseIndex+2);
				sprites.requestId(overlayBaseIndex+3);
			}
			
            // Boss frames load once while boss stays true, and any call that passes false
            // drops them.
            if(boss && bossImages == null)
            {
                base2 = sprites.requestId(bossBaseIndex);
                sprites.requestId(bossBaseIndex+1);
                sprites.requestId(bossBaseIndex+2);
                sprites.requestId(bossBaseIndex+3);
            }
			else if(!boss)
			{
				bossImages = null;
			}
            
			ImageFrame[] temp = sprites.loadImages();
			
            if(aux >= 0)
            	auxImage = temp[aux];
            
            if(base1 >= 0)
            {
                overlayImages = new ImageFrame[4];
                for(int i = 0; i < overlayImages.length; i++)
                    overlayImages[i] = temp[i + base1];
            }
            
            if(base2 >= 0)
            {
                bossImages = new ImageFrame[4];
                for(int i = 0; i < bossImages.length; i++)
                    bossImages[i] = temp[i + base2];
            }
			
			Log.log("MonsterInfo::LoadImages END");
		}
		catch(Exception e)
		{
			// Failures are logged and not rethrown, so some caches may be left null.
			Log.log("MonsterLine::LoadImages = "+e);
		}
	}

	/**
	 * The frame getters return the static arrays themselves, so changing a returned step changes
	 * it for every monster of that type.
	 */
	public static final int[][] getEastFrames(int type)
	{
		return eastFrames[type];
	}
	
	public static final int[][] getWestFrames(int type)
	{
		return westFrames[type];
	}
	
	public static final int[][] getSouthFrames(int type)
	{
		return southFrames[type];
	}
	
	public static final int[][] getNorthFrames(int type)
	{
		return northFrames[type];
	}

	public static final ImageFrame[] getImages(int type)
	{
		return monsterImages[type];
	}

	/**
	 * Builds one picture per type in type-id order, each from the first sprite id in that type's
	 * list in loadImages. Nothing is cached, each call loads again, and the method returns null on
	 * failure.
	 */
	public static final ImageSprite[] getPictures() 
	{
		ImageSprite[] pictures = null;
		
		try
		{
			ImageFrame[] images = null;
			SpriteLoader sprites = new SpriteLoader();
			
			sprites.requestId(71);
			sprites.requestId(0);
			sprites.requestId(56);
			sprites.requestId(28);
			sprites.requestId(44);
			sprites.requestId(12);
			
			if((images = sprites.loadImages()) != null)
			{
				pictures = new ImageSprite[images.length];

				for(int i = 0; i < pictures.length; i++)
					pictures[i] = new ImageSprite(images[i].image);
			}
		}
		catch(Exception exception)
		{
			Log.log("MonsterInfo::GetPicture = "+exception);
			pictures = null;
		}
		
		return pictures;
	}

	/**
	 * Null until loadImages has run; getBossImages is also null after a call with boss false.
	 */
	public static final ImageFrame[] getOverlayImages()
	{
		return overlayImages;
	}

    public static final ImageFrame[] getBossImages()
    {
        return bossImages;
    }

	public static final ImageFrame getAuxImage()
	{
		return auxImage;
	}
}
