/*
 * Holds a shared medium plain system font and translates device key codes into the game's input
 * bit masks.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public class KeyCodes {
    public final static Font systemFont;

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        systemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    /* Maps a device key code to the game's key bit mask */
    public final static int mapKey(int keyCode) {
        // Each digit key maps to its own single bit, rising from 0x80 for 0 to 0x10000 for 9, so
        // KEY_NUM5 gives 0x1000; star and pound take 0x20000 and 0x40000. The negative device
        // codes map to their own masks, some with more than one bit set, such as -11 giving
        // 0x600002.
        switch (keyCode) {
            case -11:
                return 0x600002;
            case -10:
                return 0x100001;
            case -7:
                return 0x480002;
            case -6:
                return 0x80001;
            case -5:
                return 0x4;
            case -4:
                return 0x40;
            case -3:
                return 0x20;
            case -2:
                return 0x10;
            case -1:
                return 0x8;
            case Canvas.KEY_POUND:
                return 0x40000;
            case Canvas.KEY_STAR:
                return 0x20000;
            case Canvas.KEY_NUM0:
                return 0x80;
            case Canvas.KEY_NUM1:
                return 0x100;
            case Canvas.KEY_NUM2:
                return 0x200;
            case Canvas.KEY_NUM3:
                return 0x400;
            case Canvas.KEY_NUM4:
                return 0x800;
            case Canvas.KEY_NUM5:
                return 0x1000;
            case Canvas.KEY_NUM6:
                return 0x2000;
            case Canvas.KEY_NUM7:
                return 0x4000;
            case Canvas.KEY_NUM8:
                return 0x8000;
            case Canvas.KEY_NUM9:
                return 0x10000;
        }

        // Unlisted key codes give 0, which sets no bit.
        return 0;
    }
}
