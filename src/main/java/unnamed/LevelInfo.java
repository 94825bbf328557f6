/*
 * Parses "level" blocks from a text file into a Vector of LevelInfo, each giving a monster type, a
 * level, a count and an optional story index or boss flag. Reading follows the same rules as
 * GameInfo: lines with "//" are skipped, names split on the first "=", and any failure or a file
 * with no blocks yields null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Vector;

public final class LevelInfo extends InfoParser
{
    // info
    public int monster;
    public int lvl;
    public int count;

    public int storyIndex;

    // boss
    public boolean boss;

    /**
     * Defaults: TYPE_PAWN, level 0, count 0, no story and no boss.
     */
    private LevelInfo()
    {
        this.monster = Creep.TYPE_PAWN;
        this.lvl = 0;
        this.count = 0;

        this.storyIndex = -1;

        // boss
        this.boss = false;
    }

    /**
     * Ids that are negative or past the end of the string table become -1, so storyIndex is always
     * a valid StringTable index or -1.
     */
    public final void setStory(int id)
    {
        if (id >= 0 && id < StringTable.strings.length)
        {
            this.storyIndex = id;
        }
        else
        {
            this.storyIndex = -1;
        }
    }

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
                if (line.equals("level"))
                {
                    // skip next line
                    readLine(file);

                    LevelInfo info = new LevelInfo();

                    while (!line.startsWith("}"))
                    {
                        if (line.indexOf("//") < 0)
                        {
                            String fieldName = "";
                            String fieldValue = "";

                            if (line.indexOf("=") > 0)
                            {
                                buf = line.substring(0, line.indexOf("="));
                                fieldName = buf.trim();

                                buf = line.substring(line.indexOf("=") + 1, line.length());
                                fieldValue = buf.trim();
                            }

                            // These field checks are independent and may come in any order, since
                            // no field is sized from another.
                            if (fieldName.equals("monster"))
                            {
                                info.monster = MonsterInfo.typeFromName(fieldValue);
                            }

                            if (fieldName.equals("lvl"))
                            {
                                info.lvl = Integer.parseInt(fieldValue);
                            }

                            if (fieldName.equals("count"))
                            {
                                info.count = Integer.parseInt(fieldValue);
                            }

                            // story or boss
                            if (fieldName.equals("story"))
                            {
                                // A non-numeric value throws here and ends the whole load with
                                // null.
                                info.setStory(Integer.parseInt(fieldValue));
                            }
                            else
                            if (fieldName.equals("boss"))
                            {
                                // boss can only be switched on; any other value leaves the default
                                // false.
                                if (fieldValue.equals("true"))
                                {
                                    info.boss = true;
                                }
                            }
                        }

                        buf = readLine(file);

                        line = buf.trim();
                    }

                    // add
                    ret.addElement(info);
                }

                try
                {
                    // End of file between blocks is the normal end; end of file inside a block
                    // reaches the outer catch instead.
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
            ret = null;

            Log.log("LevelInfo::Load = " + ex);
        }

        // overwrite empty vector
        if (ret != null && ret.size() == 0)
        {
            ret = null;
        }

        return ret;
    }
}
