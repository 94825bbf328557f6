/*
 * Monster images from the /monsters.bin batch: frames 0-86, the bounty image 87, the death
 * overlay 88-91 and the boss images 92-95 (MonsterInfo). Entry 0 is the palette and
 * id N is image entry N + 1.
 */
package unnamed;

public final class SpriteLoader extends ImageBatchLoader
{
    public final short getDefaultId()
    {
        return 96;
    }

    public final short getImageOf(short id)
    {
        return (short)(id + 1);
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
        return "/monsters.bin";
    }
}
