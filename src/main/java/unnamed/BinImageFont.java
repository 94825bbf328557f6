/*
 * Keeps a cache of bitmap fonts keyed by index, loaded on demand from subclass-supplied paths and
 * spacings, plus one selected font used for measuring. A font must be loaded with loadFont before
 * selectFont can make it current. While none is selected, the measuring methods log and return 0.
 * drawString positions text with the metrics of the Graphics object's own font and draws it
 * through Graphics in white.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public abstract class BinImageFont {
    private Hashtable fontCache = new Hashtable();
    private BitmapFont currentFont = null;
    private int currentIndex = -1;

    /**
     * Returns false and leaves the current font unchanged when the index has not been loaded;
     * reselecting the current index returns true at once.
     */
    public final boolean selectFont(int index) {
        if (index == currentIndex) {
            return true;
        }

        BitmapFont font = (BitmapFont)fontCache.get(new Integer(index));
        if (font == null)
            return false;

        currentIndex = index;
        currentFont = font;
        return true;
    }

    /**
     * Loads each index only once: a cached index returns true at once, and a null from the loader
     * returns false without caching anything. The spacing from getFontSpacing is set on every
     * newly loaded font.
     */
    public final boolean loadFont(int index) {
        BitmapFont font = (BitmapFont)fontCache.get(new Integer(index));
        if (font != null)
            return true;

        font = BinImageLoader.loadFont(getFontPath(index));
        if (font == null)
            return false;

        font.spacing = getFontSpacing(index);
        fontCache.put(new Integer(index), font);

        return true;
    }

    public final void drawString(Graphics g, String str, int x, int y, int anchor) {
        try {
            /* Convert the anchor into a top-left position */
            if ((anchor&Graphics.BOTTOM) != 0)
                y -= g.getFont().getHeight();

            if ((anchor&Graphics.VCENTER) != 0)
                y -= g.getFont().getHeight() >> 1;

            // For a RIGHT anchor the whole string width is subtracted, for HCENTER half of it:
            // width 60 with HCENTER at x=120 starts the text at x=90.
            if ((anchor&Graphics.RIGHT) != 0)
                x -= g.getFont().stringWidth(str);

            if ((anchor&Graphics.HCENTER) != 0)
                x -= g.getFont().stringWidth(str) >> 1;

            g.setColor(-1);
            g.drawString(str, x, y, Graphics.LEFT|Graphics.TOP);
        } catch (Exception x2) {
            x2.printStackTrace();
            Log.log("BinImageFont::drawString - NO current font set!");
        }
    }

    public final int getHeight() {
        try {
            return currentFont.height;
        } catch (Exception x) {
            Log.log("BinImageFont::getHeight - NO current font set!");
            return 0;
        }
    }

    public final int stringWidth(String str) {
        try {
            return currentFont.measure(str);
        } catch (Exception x) {
            Log.log("BinImageFont::stringWidth - NO current font set!");
            return 0;
        }
    }

    public final int charWidth(char ch) {
        try {
            return currentFont.charAdvance(ch);
        } catch (Exception x) {
            Log.log("BinImageFont::charWidth - NO current font set!");
            return 0;
        }
    }

    public final void setSpacer(int spacer) {
        try {
            currentFont.spacing = spacer;
        } catch (Exception x) {
            Log.log("BinImageFont::setSpacer - NO current font set!");
        }
    }

    public abstract String getFontPath(int index);
    public abstract int getFontSpacing(int index);
}
