// Stand-in for the Nokia UI API (no registry serves it): only what the games use.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/** A Canvas that takes the whole screen, so the soft keys reach keyPressed. */
public abstract class FullCanvas extends Canvas {
    /** The left soft key. */
    public static final int KEY_SOFTKEY1 = -6;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
