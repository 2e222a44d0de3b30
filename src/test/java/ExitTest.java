/*
 * Shows that choosing menu item 3 with key 5 while a race exists sets the game canvas's thread
 * field to null and leaves the bridge reporting another MIDlet, or none.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitItemStopsTheGameAndEndsTheMidlet() throws Exception {
        RaceMIDlet midlet = (RaceMIDlet) Emulator.start("RaceMIDlet");
        ((SplashCanvas) Emulator.current()).keyPressed(Canvas.KEY_NUM1);
        midlet.restartGame();
        Emulator.choose(3, Canvas.KEY_NUM5);
        assertNull(Emulator.get(midlet.gameCanvas, "thread"));
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
