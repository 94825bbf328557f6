/*
 * Parses a text file of game blocks into a Vector of GameInfo records. Each block opens with a
 * "game" line, carries name = value lines and ends at a line starting with "}"; names it does not
 * list keep the constructor defaults. Any parse or read failure makes the whole result null, and
 * so does a file with no game blocks, so callers get either null or a non-empty Vector.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Vector;

public final class GameInfo extends InfoParser
{
    // info
    public int type;

    public int startHp;
    public int startMoney;
    public int endMoney;
    public boolean credit;

    // towers
    public boolean allowAllTowers;
    public boolean buildInRadius;

    // monsters
    public int monsterCount;
    public int buildTime;
    
    // map
    public String map;

    // data
    public int towerCount;
    /**
     * Each array is sized from towerCount as it stands when its line is read.
     */
    public int towerLevels[];
    public int towerTypes[];
    public int towerX[];
    public int towerY[];
    public int towerOwners[];

    public int respawnCount;
    public int respawnX[];
    public int respawnY[];

    /**
     * Defaults for every field a block leaves out.
     */
    private GameInfo()
    {
        this.type = 0;

        this.startHp = 100;
        this.startMoney = 100;
        this.endMoney = 100;
        this.credit = false;

        // towers
        this.allowAllTowers = false;
        this.buildInRadius = false;

        // monsters
        this.monsterCount = 10;
        this.buildTime = 30;

        this.map = null;

        // data
        this.towerCount = 0;
        this.towerLevels = null;
        this.towerTypes = null;
        this.towerX = null;
        this.towerY = null;
        this.towerOwners = null;

        this.respawnCount = 0;
        this.respawnX = null;
        this.respawnY = null;
    }

    /**
     * The line after "game" is read and discarded. The block loop then starts on the "game" line
     * itself, which holds no "=" and is ignored. End of file is expected only between blocks.
     */
    public static final Vector load(DataInputStream file)
    {
        Vector ret = new Vector();

        try
        {
            String buf = readLine(file);

            String line = buf.trim();
            boolean run = true;

            while (run)
            {
                if (line.equals("game"))
                {
                    // skip next line
                    readLine(file);

                    GameInfo game = new GameInfo();

                    while (!line.startsWith("}"))
                    {
                        // A line containing "//" anywhere is skipped whole, even when the marker
                        // follows a value.
                        if (line.indexOf("//") < 0)
                        {
                            String fieldName = "";
                            String fieldValue = "";

                            // Split on the first "="; a line with no "=", or one that starts with
                            // it, keeps an empty name and matches no field.
                            if (line.indexOf("=") > 0)
                            {
                                buf = line.substring(0, line.indexOf("="));
                                fieldName = buf.trim();

                                buf = line.substring(line.indexOf("=") + 1, line.length());
                                fieldValue = buf.trim();
                            }

                            if (fieldName.equals("type"))
                            {
                                game.type = parseType(fieldValue);
                            }
                            else
                            if (fieldName.equals("startHP"))
                            {
                                game.startHp = Integer.parseInt(fieldValue);
                            }
                            else
                            if (fieldName.equals("startMoney"))
                            {
                                game.startMoney = Integer.parseInt(fieldValue);
                            }
                            else
                            if (fieldName.equals("endMoney"))
                            {
                                game.endMoney = Integer.parseInt(fieldValue);
                            }
                            else
                            if (fieldName.equals("credit"))
                            {
                                // Only the exact text "true" sets a flag; anything else clears it.
                                if (fieldValue.equals("true"))
                                {
                                    game.credit = true;
                                }
                                else
                                {
                                    game.credit = false;
                                }
                            }
                            else
                            if (fieldName.equals("towerCount"))
                            {
                                // towerCount must come before towerType, towerLevel, towerX,
                                // towerY and towerOwner, because those arrays take their length
                                // from it when their line is read; a later towerCount leaves them
                                // at the old length.
                                game.towerCount = Integer.parseInt(fieldValue);
                            }
                            else
                            if (fieldName.equals("monsterCount"))
                            {
                                game.monsterCount = Integer.parseInt(fieldValue);
                            }
                            else
                            if (fieldName.equals("buildTime"))
                            {
                                game.buildTime = Integer.parseInt(fieldValue);
                            }
                            else
                            if (fieldName.equals("respawnCount"))
                            {
                                // respawnCount likewise has to precede respawnX and respawnY.
                                game.respawnCount = Integer.parseInt(fieldValue);
                            }
                            else
                            if (fieldName.equals("towerType"))
                            {
                                // convert tower type names to IDs
                                String towerNames[] = new String[game.towerCount];
                                game.towerTypes = new int[game.towerCount];
                                parseSepStrings(fieldValue, ",", towerNames);

                                // convert
                                for (int i = 0; i < towerNames.length; i++)
                                {
                                    // Each listed name is turned into a tower id by
                                    // TowerInfo.parseType.
                                    game.towerTypes[i] = TowerInfo.parseType(towerNames[i]);
                                }
                            }
                            else
                            if (fieldName.equals("allowAllTowers"))
                            {
                                if (fieldValue.equals("true"))
                                {
                                    game.allowAllTowers = true;
                                }
                                else
                                {
                                    game.allowAllTowers = false;
                                }
                            }
                            else
                            if (fieldName.equals("buildInRadius"))
                            {
                                if (fieldValue.equals("true"))
                                {
                                    game.buildInRadius = true;
                                }
                                else
                                {
                                    game.buildInRadius = false;
                                }
                            }
                            else
                            if (fieldName.equals("map"))
                            {
                                game.map = fieldValue;
                            }
                            else
                            if (fieldName.equals("towerLevel"))
                            {
                                game.towerLevels = new int[game.towerCount];
                                parseSepInts(fieldValue, ",", game.towerLevels);
                            }
                            else
                            if (fieldName.equals("towerX"))
                            {
                                game.towerX = new int[game.towerCount];
                                parseSepInts(fieldValue, ",", game.towerX);
                            }
                            else
                            if (fieldName.equals("towerY"))
                            {
                                game.towerY = new int[game.towerCount];
                                parseSepInts(fieldValue, ",", game.towerY);
                            }
                            else
                            if (fieldName.equals("towerOwner"))
                            {
                                game.towerOwners = new int[game.towerCount];
                                parseSepInts(fieldValue, ",", game.towerOwners);
                            }
                            else
                            if (fieldName.equals("respawnX"))
                            {
                                game.respawnX = new int[game.respawnCount];
                                parseSepInts(fieldValue, ",", game.respawnX);
                            }
                            else
                            if (fieldName.equals("respawnY"))
                            {
                                game.respawnY = new int[game.respawnCount];
                                parseSepInts(fieldValue, ",", game.respawnY);
                            }
                        }

                        // Lines are read until one starts with "}"; reaching the end of file first
                        // throws into the outer catch, so the whole load returns null.
                        buf = readLine(file);

                        line = buf.trim();
                    }

                    // add
                    ret.addElement(game);
                }

                // Between blocks every line is read and ignored unless it is "game"; EOFException
                // here is the normal end of the file.
                try
                {
                    line = readLine(file);
                }
                catch (EOFException eofE)
                {
                    run = false;
                }

                line = line.trim();
            }
        }
        catch (Exception ex)
        {
            // A failure anywhere discards every block already parsed.
            ret = null;

            Log.log("GameInfo::Load = " + ex);
        }

        // overwrite empty vector
        if (ret != null && ret.size() == 0)
        {
            ret = null;
        }

        return ret;
    }

    /**
     * Maps normal, stand, hotseat and tutorial to 0 through 3; any other text gives -1.
     */
    private static int parseType(String text)
    {
        if (text.equals("normal"))
        {
            return 0;
        }
        else
            if (text.equals("stand"))
        {
            return 1;
        }
        else
            if (text.equals("hotseat"))
        {
            return 2;
        }
        else
            if (text.equals("tutorial"))
        {
            return 3;
        }

        return -1;
    }
}
