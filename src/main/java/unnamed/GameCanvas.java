/*
 * Connects the platform canvas to the game scene. Key callbacks OR mapped bits into accumulators,
 * and update turns them into per-frame pressed and held state before running the game. paint draws
 * the scene, and visibility changes are forwarded to the scene and the shown gate.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import ru.lanvetia.general.MIDlet;

public final class GameCanvas extends FullScreenCanvas
{
    public MIDlet midlet;

    // game logic
    private BaseScene game;
    private Gate paintGate;
    private Gate shownGate;

    // input handling
    private int keysPressedBits;
    private int keysReleasedBits;
    
    /**
     * keysPressedNow is the per-frame snapshot read by isPressed, while keysHeld persists across
     * frames until a release bit clears it.
     */
    private int keysHeld;
    private int keysPressedNow;
    private int keysReleasedNow;
    
    private boolean  pendingRelease;
    private int pendingKey;
    
    public GameCanvas(MIDlet midlet)
    {
        super();

        this.midlet = midlet;

        // create game object
        this.game = ItemFactory.create(this);

        this.paintGate = GameThread.getPaintGate();
        this.shownGate = GameThread.getShownGate();

        // clear pending release
        this.pendingRelease = false;
    }

    public final void keyPressed(int keyCode)
    {
        // set bit
        this.keysPressedBits |= KeyCodes.mapKey(keyCode);
    }

    public final void keyRepeated(int keyCode)
    {
        // ignore all repeat messages
    }

    public final void keyReleased(int keyCode)
    {
        // set bit
        this.keysReleasedBits |= KeyCodes.mapKey(keyCode);
    }

    public final void paint(Graphics g)
    {
        // render
        this.game.render(g);
        this.paintGate.open();
    }

    public final void update(long elapsed)
    {
        // set current bits
        this.keysPressedNow = this.keysPressedBits;
        this.keysReleasedNow = this.keysReleasedBits;

        // update
        this.keysHeld |= this.keysPressedNow;
        // Release is applied after press, so a key pressed and released within one frame reports
        // isPressed for that frame but is not held.
        this.keysHeld &= ~this.keysReleasedNow;

        // update
        this.keysPressedBits = 0;
        this.keysReleasedBits = 0;
        
        // run game
        this.game.update(elapsed);

        // A queued release goes into the accumulator after the game runs, so the next update sees
        // it.
        if (this.pendingRelease)
        {
            this.keyReleased(this.pendingKey);
            this.pendingRelease = false;
        }
    }

    /**
     * Closes the shown gate before telling the scene; showNotify reverses the order, notifying first
     * and reopening after.
     */
    public final void hideNotify()
    {
        this.shownGate.close();

        // inform game
        this.game.onHide();
    }

    public final void showNotify()
    {
        // inform game
        this.game.onShow();

        this.shownGate.open();
    }

    /**
     * keyCode must be a mapped bit mask like those from KeyCodes.mapKey, and it can test several
     * keys at once.
     */
    public final boolean isPressed(int keyCode)
    {
        if ((this.keysPressedNow & keyCode) != 0)
        {
            return true;
        }

        return false;
    }

    public final boolean isHeld(int keyCode)
    {
        if ((this.keysHeld & keyCode) != 0)
        {
            return true;
        }

        return false;
    }

    public final void pause()
    {
        if (this.game != null)
        {
            // pause game
            this.game.onPause();
        }
    }

    public final void quit()
    {
        this.midlet.destroyApp(false);
    }
}
