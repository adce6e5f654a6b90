// Polls the server for table updates while the canvas is visible.
final class IdleLoop implements Runnable {
    private final BlackjackCanvas canvas;

    IdleLoop(BlackjackCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        // Checked only after each 1.5 s sleep, so one more request can follow hideNotify.
        while (canvas.shown) {
            try {
                canvas.sendAccept();
                System.gc();
                Thread.sleep(1500L);
            } catch (Exception e) {
            }
        }
    }
}
