/*
 * Full-screen main menu shared by both games. It draws the background of whichever game owns it,
 * plus one 99 by 34 strip of item.png showing the selected entry. KEY_NUM2 or code -1 and KEY_NUM8
 * or code -2 move the selection with wrap-around over four entries and play a short highlight
 * animation. KEY_NUM5, code -5 or the left soft key activates the entry: start the game, open a
 * sound settings list, show help, or quit. The settings list reports back through commandAction,
 * which sets BaseMIDlet.soundEnabled and redisplays this canvas.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

class MainMenuCanvas extends FullCanvas implements CommandListener {
  private static final int ITEM_COUNT = 4;
  private BaseMIDlet midlet;
  private Image background;
  private Image itemsImage;
  /**
   * Index of the selected entry, 0 to ITEM_COUNT - 1.
   */
  private int selected;
  /**
   * 0 when idle, 1 to 3 while flashHighlight animates. It selects the animation frames stored
   * after the four entry frames.
   */
  private int highlight;

  MainMenuCanvas(BaseMIDlet midlet) {
    this.midlet = midlet;

    if (midlet instanceof RaceMIDlet) {
      background = BaseMIDlet.loadImage("/race/main.png");
    } else {
      background = BaseMIDlet.loadImage("/ring/main.png");
    }
    
    itemsImage = BaseMIDlet.loadImage("/item.png");
  }

  protected void paint(Graphics g) {
    g.drawImage(background, 0, 0, g.TOP | g.LEFT);
    g.setClip(38, 150, 99, 34);
    if (highlight == 0) {
      // Strip rows are 34 px tall and entry k sits at y 34*k, so selected 2 reads rows 68 to 101.
      BaseMIDlet.drawRegion(g, 38, 150, itemsImage, 0, 34 * selected, 99, 34);
    } else {
      // Animation frames follow the four entry rows: highlight 1 reads y 34*4 = 136, and highlight
      // 3 reads y 204.
      BaseMIDlet.drawRegion(g, 38, 150, itemsImage, 0, 34 * (ITEM_COUNT - 1 + highlight), 99, 34);
    }
  }

  protected void keyPressed(int keyCode) {
    switch (keyCode) {
      case KEY_NUM2:
      case -1:
        // Moving back from entry 0 wraps to the last entry, 3.
        selected--;
        if (selected == -1) {
          selected = ITEM_COUNT - 1;
        }
        flashHighlight();
        break;
      case KEY_NUM8:
      case -2:
        // Moving forward from entry 3 wraps to entry 0.
        selected++;
        if (selected == ITEM_COUNT) {
          selected = 0;
        }
        flashHighlight();
        break;
      case KEY_NUM5:
      case -5:
      case KEY_SOFTKEY1:
        activateSelected();
        break;
    }
  }

  /**
   * Plays the click, then shows frames 1 to 3 about 100 ms apart, forcing each paint with
   * serviceRepaints. keyPressed therefore does not return for roughly 300 ms. The method is
   * synchronized because this.wait needs the monitor, and highlight returns to 0 for the normal
   * view.
   */
  private synchronized void flashHighlight() {
      BaseMIDlet.playSound();
      for (highlight = 1; highlight <= ITEM_COUNT - 1; highlight++) {
      repaint();
      serviceRepaints();
      try {
        this.wait(100);
      } catch (InterruptedException ignored) {
      }
    }
    highlight = 0;
    repaint();
  }

  private void activateSelected() {
      switch (selected) {
          case 0: {
              midlet.restartGame();
          }
          break;
          case 1: {
              // Settings list: index 0 turns sound on and index 1 turns it off, as handled in
              // commandAction. The back command only redisplays this canvas.
              List opList = new List("系统设定", List.IMPLICIT);

              Image onImage = BaseMIDlet.loadImage("/list_icon0.png");
              Image offImage = BaseMIDlet.loadImage("/list_icon1.png");

              opList.append("开启声音", onImage);
              opList.append("关闭声音", offImage);

              opList.addCommand(new Command("返回", Command.BACK, 2));

              opList.setCommandListener(this);

              Display.getDisplay(midlet)
                      .setCurrent(opList);
          }
          break;
          case 2:
              midlet.showHelp();
              break;
          case 3: {
              midlet.quit();
          }
          break;
      }
  }

  /**
   * Any command, including back, ends by returning to this canvas. Only SELECT changes
   * soundEnabled.
   */
  public void commandAction(Command c, Displayable d) {
      // User select command
      if (c == List.SELECT_COMMAND) {
          switch (((List) d).getSelectedIndex()) // Returns the selected item
          {
              case 0: {
                  BaseMIDlet.soundEnabled = true;
              }
              break;
              case 1: {
                  BaseMIDlet.soundEnabled = false;
              }
              break;
          }
      }

      Display.getDisplay(midlet)
              .setCurrent(this);
  }
}
