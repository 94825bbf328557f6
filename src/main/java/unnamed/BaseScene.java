/*
 * Base for the canvas's scenes: each keeps the GameCanvas it was built with and must supply
 * update, render and the hide, show and pause hooks, and refreshCanvas asks that canvas to
 * repaint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScene {
    public static String noSms = "";
    public static String siteUrl;
    public static String friendText;

    public GameCanvas canvas;

    public BaseScene(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public abstract void update(long dt);
    public abstract void render(Graphics g);
    public abstract void onHide();
    public abstract void onShow();
    public abstract void onPause();

    public final void refreshCanvas() {
        canvas.repaint();
    }
}
