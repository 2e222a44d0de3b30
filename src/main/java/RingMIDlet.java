/*
 * Entry MIDlet for the ring game. The first start shows the splash; later starts restart the ring
 * canvas's loop if it was current and show the current screen again. pauseApp and destroyApp null
 * the canvas's thread field so its loop exits, and initGame builds the menu and canvas once.
 * restartGame resets the match before showing the canvas and starting a new loop, while resumeGame
 * keeps the current match.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class RingMIDlet extends BaseMIDlet {

    protected RingCanvas gameCanvas;

    public void startApp() {
        Displayable current
                = Display.getDisplay(this).getCurrent();

        if (current == null) {
            Display.getDisplay(this)
                    .setCurrent(new SplashCanvas(this));
        } else {
            if (current == gameCanvas) {
                gameCanvas.startThread();
            }
            Display.getDisplay(this)
                    .setCurrent(current);
        }
    }

    public void pauseApp() {
        if (Display.getDisplay(this)
                .getCurrent()
                == gameCanvas) {
            gameCanvas.stopThread();
        }
    }

    public void destroyApp(boolean unconditional) {
        if (gameCanvas != null) {
            gameCanvas.stopThread();
        }
    }

    protected synchronized void initGame() {
        // Ensure that menu is initialized only once
        if (!started) {
            mainMenu = new MainMenuCanvas(this);
            gameCanvas = new RingCanvas(this);
            started = true;
        }
    }

    void resumeGame() {
        Display.getDisplay(this)
                .setCurrent(gameCanvas);

        // startThread always creates a new thread. Any earlier loop exits because the thread field
        // no longer refers to it.
        gameCanvas.startThread();
    }

    void restartGame() {
        gameCanvas.reset();

        Display.getDisplay(this)
                .setCurrent(gameCanvas);

        gameCanvas.startThread();
    }
}
