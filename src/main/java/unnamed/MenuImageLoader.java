/*
 * Maps menu image ids 0 to 4 to a row, a frame and a column within the /splash.bin batch. Any
 * other id, including the default id 5, gets row and frame -1 and column 0, and no id has a name.
 */
package unnamed;

public final class MenuImageLoader extends ImageBatchLoader
{
    public final short getDefaultId()
    {
        return 5;
    }
    
    public final short getRowOf(short id)
    {
        switch (id)
        {
            case 0: return 1;
            case 1: return 1;
            case 2: return 3;
            case 3: return 5;
            case 4: return 6;
        }
        
        return -1;
    }
    
    public final short getFrameOf(short id)
    {
        switch (id)
        {
            case 0: return 0;
            case 1: return 0;
            case 2: return 2;
            case 3: return 4;
            case 4: return 4;
        }
        
        return -1;
    }
    
    public final short getColOf(short id)
    {
        switch (id)
        {
            case 4:  return 0;
            case 1:  return 64;
            default: return 0;
        }
    }
    
    public final String getNameOf(short id)
    {
        return null;
    }

    public final String getBatchName()
    {
        return "/splash.bin";
    }
}
