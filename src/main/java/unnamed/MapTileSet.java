/*
 * Map tiles by tile id 1 to 131 from the /tiles.bin batch: entry 0 is the palette and tile id N
 * is image entry N. getDefaultId is the number of tile ids, which sizes TileMap's tile array.
 */
package unnamed;

public final class MapTileSet extends ImageBatchLoader
{
    public final short getDefaultId()
    {
        return 131;
    }

    public final short getImageOf(short id)
    {
        return id;
    }

    public final short getPaletteOf(short id)
    {
        return 0;
    }

    public final short getTransformOf(short id)
    {
        return 0;
    }

    public final String getNameOf(short id)
    {
        return null;
    }

    public final String getBatchName()
    {
        return "/tiles.bin";
    }
}
