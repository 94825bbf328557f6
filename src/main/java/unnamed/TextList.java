/*
 * Text item of several lines stacked one line height apart: the constructor sizes it from the font
 * metrics and draw renders each line in the item's colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextList
        extends MeasuredItem {

    public String[] lines;

    public TextList(String[] lines, ImageFont font, int color) {
        super(font, color);
        this.lines = lines;
        if (this.lines != null) {
            int lw;
            // Height is line height times line count and width is the widest line's width; with a
            // null array neither is set here.
            height = metrics.getHeight() * this.lines.length;
            for (int i = 0; i < this.lines.length; i++) {
                if ((lw = metrics.stringWidth(this.lines[i])) > width) {
                    width = lw;
                }
            }
        }
    }

    public final void draw(Graphics g, int x, int y, int align) {
        if (lines != null) {
            int i = 0;
            int dy = y;
            g.setColor(color);
            int lineHeight = metrics.getHeight();
            while (i < lines.length) {
                GameScreen.imageFont.drawString(g, lines[i], x, dy, align);
                i++;
                dy += lineHeight;
            }
        }
    }
}
