package unnamed;

public final class GameThread extends Thread {
    private GameCanvas canvas;
    private static final Gate paintGate = new Gate(false);
    private static final Gate shownGate = new Gate(false);
    private long frameDelta;
    private long lastFrameTime = System.currentTimeMillis();

    public GameThread(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        /* Thread main loop */
        for (;;) {
            shownGate.waitUntilOpen();

            /* Determine frame time */
            long frameTime = System.currentTimeMillis();
            frameDelta = frameTime-lastFrameTime;

            /* Update only if at least 40ms have passed */
            if (frameDelta >= 40) {
                lastFrameTime = frameTime;

                /* Update canvas state */
                canvas.update(frameDelta);

                shownGate.waitUntilOpen();

                /* Close the paint gate before repainting */
                paintGate.close();

                /* Repaint canvas */
                canvas.repaint();

                /* Wait until the paint gate opens again */
                paintGate.waitUntilOpen();
            } else {
                try {
                    /* Frame time is < 40ms, wait for the rest */
                    paintGate.waitMillis(40-frameDelta);
                } catch (Exception x) {
                    Log.log("Thread waitTimeForce : "+x);
                }
            }
        }
    }

    public final static Gate getPaintGate() { return paintGate; }
    public final static Gate getShownGate() { return shownGate; }
}
