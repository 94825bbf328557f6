package unnamed;

public final class GameThread extends Thread {
    private GameCanvas canvas;
    private static final Gate frameTimer = new Gate(false);
    private static final Gate renderTimer = new Gate(false);
    private long frameDelta;
    private long lastFrameTime = System.currentTimeMillis();

    public GameThread(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        /* Thread main loop */
        for (;;) {
            renderTimer.waitUntilOpen();

            /* Determine frame time */
            long frameTime = System.currentTimeMillis();
            frameDelta = frameTime-lastFrameTime;

            /* Update only if at least 40ms have passed */
            if (frameDelta >= 40) {
                lastFrameTime = frameTime;

                /* Update canvas state */
                canvas.update(frameDelta);

                renderTimer.waitUntilOpen();

                /* Close the frame gate before repainting */
                frameTimer.close();

                /* Repaint canvas */
                canvas.repaint();

                /* Wait until the frame gate opens again */
                frameTimer.waitUntilOpen();
            } else {
                try {
                    /* Frame time is < 40ms, wait for the rest */
                    frameTimer.waitMillis(40-frameDelta);
                } catch (Exception x) {
                    Log.log("Thread waitTimeForce : "+x);
                }
            }
        }
    }

    public final static Gate getFrameTimer() { return frameTimer; }
    public final static Gate getRenderTimer() { return renderTimer; }
}
