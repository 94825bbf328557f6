/*
 * GUI images from the /gui.bin batch: border edges 0-5 and corners 10-13 (BorderLine), HUD
 * pieces 6-9, 14-17 and 20-23 and the loading bar 18-19 (GameEngine). Entry 0 is the palette
 * and id N is image entry N + 1.
 */
package unnamed;

public final class GuiImageLoader extends ImageBatchLoader
{
    public final short getDefaultId()
    {
        return 24;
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
        return "/gui.bin";
    }
}
