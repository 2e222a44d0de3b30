/*
 * Shared MIDlet base for both games. The constructor loads the menu click WAV into a static Sound,
 * and subclasses supply initGame, resumeGame and restartGame. startThread runs initGame on a new
 * thread through run, and backToMenu calls initGame again before showing mainMenu, so initGame
 * must tolerate repeated calls. The pause list and the help screen each remember the screen shown
 * before them (previousScreen, savedScreen) so they can return to it. Static helpers load images,
 * draw a clipped sub-rectangle of an image, and play the click sound while soundEnabled is set.
 */
import com.nokia.mid.sound.Sound;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

abstract class BaseMIDlet extends MIDlet
        implements Runnable, CommandListener {

    /**
     * Global sound switch read by playSound. Both the pause list here and the main menu's settings
     * list write it.
     */
    public static boolean soundEnabled = true;
    /**
     * Single shared click sound. playSound restarts it instead of layering plays.
     */
    public static Sound menuSound;

    protected MainMenuCanvas mainMenu;
    protected HelpMenu helpScreen;
    protected boolean started = false;
    /**
     * Screen to return to when the pause list's first item is chosen. It is cleared when leaving
     * for the main menu.
     */
    private Displayable previousScreen;
    /**
     * Screen that restoreScreen shows again when help is closed.
     */
    private Displayable savedScreen;

    public BaseMIDlet() {
        try {
            // The buffer size is fixed for this resource, and the whole array is passed to Sound.
            byte[] buf = new byte[952];
            InputStream in = getClass().getResourceAsStream("/menu.wav");
            in.read(buf);
            in.close();
            menuSound = new Sound(buf, Sound.FORMAT_WAV);
        } catch (IOException ignored) {
        }
    }

    public abstract void destroyApp(boolean unconditional);

    private void exitApp() {
        destroyApp(false);
        notifyDestroyed();
    }

    public void run() {
        initGame();
    }

    protected abstract void initGame();

    void startThread() {
        new Thread(this).start();
    }

    /**
     * initGame creates mainMenu on first use, so calling it here makes sure mainMenu is non-null
     * before it is shown.
     */
    void backToMenu() {
        initGame();

        Display.getDisplay(this)
                .setCurrent(mainMenu);
    }

    abstract void resumeGame();

    abstract void restartGame();

    void showHelp() {
        if (helpScreen == null) {
            helpScreen = new HelpMenu(this);
        }

        // Captured before switching, so restoreScreen returns to whichever screen opened help: the
        // main menu or the pause list.
        savedScreen = Display.getDisplay(this)
                .getCurrent();

        Display.getDisplay(this)
                .setCurrent(helpScreen);
    }

    void quit() {
        exitApp();
    }

    void restoreScreen() {
        Display.getDisplay(this)
                .setCurrent(savedScreen);
    }

    void showPauseMenu() {
        // loadImage returns null on failure, and List.append accepts a null image, so the items
        // still appear without an icon.
        Image icon = loadImage("/race/rs_heart.png");

        previousScreen
                = Display.getDisplay(this).getCurrent();

        List pauseMenu = new List(null, List.IMPLICIT);
        pauseMenu.append("继续游戏", icon);

        // the sound item offers the opposite of the current setting
        if (soundEnabled) {
            pauseMenu.append("关闭音效", icon);
        } else {
            pauseMenu.append("开启音效", icon);
        }

        pauseMenu.append("游戏说明", icon);
        pauseMenu.append("回主菜单", icon);
        pauseMenu.setCommandListener(this);

        // Show pause screen
        Display.getDisplay(this)
                .setCurrent(pauseMenu);
    }

    /**
     * Only the pause list uses this listener. Indices follow the append order in showPauseMenu: 0
     * resume, 1 sound toggle, 2 help, 3 main menu.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == List.SELECT_COMMAND) {
            List list = (List) d;

            switch (list.getSelectedIndex()) {
                case 0:
                    Display.getDisplay(this)
                            .setCurrent(previousScreen);
                    break;
                case 1: {
                    // The item text is rewritten in place, so the list, which stays on screen,
                    // keeps offering the opposite of the new setting.
                    soundEnabled = !soundEnabled;

                    Image icon = loadImage("/race/rs_heart.png");

                    if (soundEnabled) {
                        list.set(1, "关闭音效", icon);
                    } else {
                        list.set(1, "开启音效", icon);
                    }
                }
                break;
                case 2:
                    showHelp();
                    break;
                case 3:
                    previousScreen = null;
                    backToMenu();
                    break;
            }
        }
    }

    /**
     * On an IOException the path is printed and null is returned, so callers may receive null.
     */
    static Image loadImage(String path) {
        Image image = null;

        try {
            image = Image.createImage(path);
        } catch (IOException ioException) {
            System.out.println(path);
        }
        return image;
    }

    /**
     * Draws the rw by rh region at (rx, ry) of the image at (dx, dy) by clipping to the target box
     * and offsetting the whole image. For example, dx 55 with rx 23 draws the image at x 32, so
     * its second 23-px frame lands at 55. The clip is then reset to the full 176 by 208 screen,
     * replacing any clip the caller had set.
     */
    public static void drawRegion(Graphics g, int dx, int dy, Image image,
                                  int rx, int ry, int rw, int rh) {
        g.setClip(dx, dy, rw, rh);
        g.drawImage(image, dx - rx, dy - ry, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 176, 208);
    }

    public static void playSound() {
        if (soundEnabled) {
            // Stopping first makes a quick second click restart the sound from the beginning.
            if (menuSound.getState() == Sound.SOUND_PLAYING) {
                menuSound.stop();
            }

            menuSound.play(1);
        }
    }
}
