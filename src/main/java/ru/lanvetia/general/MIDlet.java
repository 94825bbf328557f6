/*
 * Boots the game: the constructor records the single instance for getInstance, starts logging,
 * puts a GameCanvas on the display, copies three application properties into BaseScene's static
 * fields and starts a GameThread that drives the canvas. startApp and pauseApp do nothing, so all
 * setup happens once, at construction. destroyApp pauses the canvas before telling the platform
 * the MIDlet has finished.
 */
package ru.lanvetia.general;

import javax.microedition.lcdui.Display;

import unnamed.BaseScene;
import unnamed.GameCanvas;
import unnamed.GameThread;
import unnamed.Log;

public class MIDlet extends javax.microedition.midlet.MIDlet {
    private GameThread thread;
    private GameCanvas gameCanvas;
    private static MIDlet theMIDlet;

    private static Display display;

    public MIDlet() {
        theMIDlet = this;
        Log.init(this, true, 10000);
        gameCanvas = new GameCanvas(this);
        display = Display.getDisplay(this);
        display.setCurrent(gameCanvas);
        getAppProperty("Code");
        getAppProperty("Short-Number");
        getAppProperty("Payment-Text");
        getAppProperty("Game1-Name");
        getAppProperty("Game1-Code");
        getAppProperty("Game2-Name");
        getAppProperty("Game2-Code");
        getAppProperty("Game3-Name");
        getAppProperty("Game3-Code");
        // getAppProperty returns null for a missing attribute, and that null replaces BaseScene's
        // empty-string default for noSms.
        BaseScene.noSms = getAppProperty("No-SMS");
        BaseScene.siteUrl = getAppProperty("SiteURL");
        BaseScene.friendText = getAppProperty("Friend-Text");
        thread = new GameThread(gameCanvas);
        thread.start();
    }

    public final void startApp() {}

    public final void pauseApp() {}

    public final void destroyApp(boolean isUnconditional) {
        gameCanvas.pause();
        notifyDestroyed();
    }

    public final static MIDlet getInstance() {
        return theMIDlet;
    }
}
