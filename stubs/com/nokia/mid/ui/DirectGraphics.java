// Stand-in for the Nokia UI API (no registry serves it): only what the games use.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 0x2000;

    /** Draws the image as Graphics.drawImage does, mirrored when manipulation is FLIP_HORIZONTAL. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
