/*
 * Entry MIDlet for the race game. The first start shows the splash; later starts restart the race
 * canvas if it was current and show the current screen again. pauseApp and destroyApp stop the
 * canvas, and initGame creates the menu and canvas once. restartGame resets the canvas before
 * showing and starting it, while resumeGame shows and starts it without resetting.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class RaceMIDlet extends BaseMIDlet {

    protected RaceCanvas gameCanvas;

    public void startApp() {
        Displayable current
                = Display.getDisplay(this).getCurrent();

        // A null current screen only happens on the first launch, before the splash has been set.
        if (current == null) {
            Display.getDisplay(this)
                    .setCurrent(new SplashCanvas(this));
        } else {
            if (current == gameCanvas) {
                gameCanvas.start();
            }
            Display.getDisplay(this)
                    .setCurrent(current);
        }
    }

    public void pauseApp() {
        if (Display.getDisplay(this)
                .getCurrent()
                == gameCanvas) {
            gameCanvas.stop();
        }
    }

    public void destroyApp(boolean unconditional) {
        if (gameCanvas != null) {
            gameCanvas.stop();
        }
    }

    /**
     * synchronized together with started means calls from the splash's init threads and from
     * backToMenu build the objects only once.
     */
    protected synchronized void initGame() {
        // Ensure that menu is initialized only once
        if (!started) {
            mainMenu = new MainMenuCanvas(this);
            gameCanvas = new RaceCanvas(this);
            started = true;
        }
    }

    void resumeGame() {
        Display.getDisplay(this)
                .setCurrent(gameCanvas);

        gameCanvas.start();
    }

    void restartGame() {
        gameCanvas.reset();

        Display.getDisplay(this)
                .setCurrent(gameCanvas);

        gameCanvas.start();
    }
}
