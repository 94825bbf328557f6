/*
 * Measures text in a fixed-width font. Every character advances charWidth except newlines, which
 * take none, and tabs, which take four widths; spacing goes between characters.
 */
package unnamed;

public final class BitmapFont
{
    // image fields
    public int height;

    public int charWidth = 0;
    public int spacing = 0;

    /**
     * Both arguments are ignored: height is fixed at 14, and charWidth and spacing stay 0 until
     * set.
     */
    public BitmapFont(String alphabet, ImageFrame[] chars)
    {
        // set field
        this.height = 14;
    }

    public final int charAdvance(char ch)
    {
        switch (ch)
        {
            case 10: // \n
            case 13: // \r
                return 0;

            case 32: // space
                return this.charWidth;

            case 9: // \t
                return this.charWidth << 2;

            default:
                return this.charWidth;
        }
    }

    /**
     * Adds advance plus spacing for each character and drops the last spacing, so "ab" with
     * charWidth 6 and spacing 1 measures 13. An empty range returns -spacing.
     */
    public final int measureRange(String text, int min, int max)
    {
        int width = 0;

        for (int i = min; i < max; i++)
        {
            char ch = text.charAt(i);

            width += this.charAdvance(ch) + this.spacing;
        }

        return width - this.spacing;
    }

    public final int measure(String text)
    {
        return this.measureRange(text, 0, text.length());
    }
}
