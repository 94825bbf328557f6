/*
 * Frame-sequence animation built on Camera. Each sequence row holds an image index and the time
 * that frame is shown; setFrame loads the image into sprite and restarts timing, and update
 * advances at most one frame per call, wrapping to the first. visible is cleared at the start of
 * every update and set only by setFrame, so after update it tells whether the frame just changed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite extends Camera
{
    public boolean visible = false;
    
    public ImageFrame[] frames;
    public int[][] sequence;
    public int  frameIndex;

    private int elapsed;

    public Sprite(GameEngine world)
    {
        super(world);
    }

    public void update(long elapsed)
    {
        this.visible = false;

        // adv anim
        this.elapsed += elapsed;

        if (this.sequence != null)
        {
            if (this.elapsed >= this.sequence[this.frameIndex][1])
            {
                this.advanceFrame();
            }
        }
    }


    public final void render(Graphics g, int anchor)
    {
        // Drawing is skipped while no sequence has been set.
        if (this.sequence != null)
        {
            super.render(g, anchor);
        }
    }

    public final void setFrames(ImageFrame[] frames, int[][] sequence)
    {
        this.frames = frames;
        this.sequence = sequence;
        this.setFrame(0);
    }

    public final void setFrame(int frame)
    {
        this.frameIndex = frame;
        this.elapsed = 0;

        if (this.sequence != null)
        {
            // get frame image
            int spriteIndex = this.sequence[this.frameIndex][0];

            this.sprite = this.frames[spriteIndex];
            this.visible = true;
        }
    }

    private void advanceFrame()
    {
        // advance frame
        if (this.frameIndex < this.sequence.length - 1)
        {
            this.frameIndex += 1;
        }
        else
        {
            this.frameIndex = 0;
        }

        // goto next frame
        this.setFrame(this.frameIndex);
    }

}
