/*
 * The eight intro frames that GameScreen states 12 and 13 draw, from the /intro.bin batch.
 * Entry 0 is the palette and id N is image entry N + 1.
 */
package unnamed;

public final class DigitImageLoader extends ImageBatchLoader
{
    public final short getDefaultId()
    {
        return 8;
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
        return "/intro.bin";
    }
}
