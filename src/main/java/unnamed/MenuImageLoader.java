/*
 * Maps menu image ids 0 to 4 to an image entry, a palette and a transform within the /splash.bin
 * batch. Any other id, including the default id 5, gets image and palette -1 and transform 0, and
 * no id has a name.
 */
package unnamed;

public final class MenuImageLoader extends ImageBatchLoader
{
    public final short getDefaultId()
    {
        return 5;
    }
    
    public final short getImageOf(short id)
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
    
    public final short getPaletteOf(short id)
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
    
    public final short getTransformOf(short id)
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
