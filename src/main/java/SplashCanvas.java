/*
 * A background thread shows three logo images in turn, waiting 1 s after the first and 2 s after
 * each later one, then switches to the main menu. Any key press switches at once. Every paint also
 * calls midlet.startThread, so initGame may run on several threads; its started flag and
 * synchronization keep the objects built only once. finish is synchronized and guarded by
 * finished, so the timer and a key press cannot both switch to the menu.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The first information canvas to be shown for the logo shot.
 * Starts the base MIDlet initializing the game in a separate thread.
 *
 */
class SplashCanvas extends FullCanvas implements Runnable {

    private final BaseMIDlet midlet;
    private Image logo;
    private volatile boolean finished = false;

    public SplashCanvas(BaseMIDlet midlet) {
        this.midlet = midlet;

        new Thread(this).start();
    }

    public void run() {
        for (int i = 0; i < 3; i++) {
            try {
                // If a logo fails to load, the previous image stays. With none loaded, paint draws
                // nothing but still starts initialisation.
                logo = Image.createImage("/logo_" + i + ".png");
            } catch (IOException ignored) {
            }
            repaint();
            synchronized (this) {
                try {
                    this.wait(i == 0 ? 1000 : 2000);
                } catch (InterruptedException ignored) {
                }
            }
        }
        finish();
    }

    public void paint(Graphics g) {
        if (logo != null) {
            int w = getWidth();
            int h = getHeight();

            //clear screen for logo drawing
            g.setColor(0xffffff);
            g.fillRect(0, 0, w, h);
            // draw logo as center-justified on screen
            g.drawImage(logo, w / 2, h / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.setColor(0xff0000);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString("按任意键进入", w / 2, h - 2, g.BOTTOM | g.HCENTER);
        }
        midlet.startThread();
    }

    public void keyPressed(int keyCode) {
        finish();
    }

    private synchronized void finish() {
        if (!finished) {
            finished = true;
            // backToMenu runs initGame itself, so the menu exists even if no init thread has
            // finished yet.
            midlet.backToMenu();
        }
    }
}
