/*
 * A menu line showing fixed text: its width is measured once with the font given at construction,
 * and draw applies the item's colour before drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelItem extends MeasuredItem {
    private String text;

    public LabelItem(String text, ImageFont font, int color) {
        super(font, color);

        /* Set value and width */
        this.text = text;
        width = metrics.stringWidth(this.text);
    }

    public final void draw(Graphics g, int x, int y, int anchor) {
        g.setColor(color);
        metrics.drawString(g, text, x, y, anchor);
    }
}
