/*
 * Drives the race MIDlet in the headless emulator; setup starts it once and ends its splash with
 * the pound key, so all tests share one MIDlet and begin on whatever screen the previous test
 * left. Screen tests act on live screens and await the next one, while rule tests stop the loop,
 * set runner fields and call update frame by frame.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class RaceTest {
    /**
     * Values the canvas keeps in a runner's first slot and in its phase field; FALL and ROUND_END
     * share 1 because they are read from different fields.
     */
    private static final int FALL = 1;
    private static final int ROUND_END = 1;
    private static final int MATCH_END = 2;

    private static RaceMIDlet midlet;
    private static Displayable splash;
    private static Displayable afterKey;

    @BeforeClass
    public static void startRace() throws Exception {
        midlet = (RaceMIDlet) Emulator.start("RaceMIDlet");
        splash = Emulator.current();
        ((SplashCanvas) splash).keyPressed(Canvas.KEY_POUND);
        afterKey = Emulator.await(MainMenuCanvas.class);
    }

    /** The game canvas after a new match, its loop stopped so the test steps the frames. */
    private static RaceCanvas stoppedRace() throws Exception {
        // Stopping the loop right after the restart leaves every frame to the test; the 300 ms
        // pause gives the loop thread time to end first.
        midlet.restartGame();
        midlet.gameCanvas.stop();
        Thread.sleep(300);
        return midlet.gameCanvas;
    }

    @Test
    public void splashEndsOnAKeyWithTheMenu() {
        assertTrue(splash instanceof SplashCanvas);
        assertSame(midlet.mainMenu, afterKey);
    }

    @Test
    public void menuSelectionWrapsBothWays() throws Exception {
        Emulator.choose(0, Canvas.KEY_NUM0); // key 0 does nothing: the menu stays on item 0
        MainMenuCanvas menu = midlet.mainMenu;
        // Selection wraps: key 2 from item 0 gives item 3, key code -2 from item 3 gives 0, and
        // key code -1 then key 8 end on 0 again.
        menu.keyPressed(Canvas.KEY_NUM2);
        assertEquals(3, Emulator.get(menu, "selected"));
        menu.keyPressed(-2);
        assertEquals(0, Emulator.get(menu, "selected"));
        menu.keyPressed(-1);
        menu.keyPressed(Canvas.KEY_NUM8);
        assertEquals(0, Emulator.get(menu, "selected"));
        assertEquals(0, Emulator.get(menu, "highlight"));
    }

    @Test
    public void startItemRunsANewRace() throws Exception {
        Emulator.choose(0, -5);
        RaceCanvas game = (RaceCanvas) Emulator.await(RaceCanvas.class);
        assertSame(midlet.gameCanvas, game);
        // After 700 ms the running loop must have moved both runners, whose second slot is their
        // position, above 0.
        Thread.sleep(700);
        int[][] runners = (int[][]) Emulator.get(game, "runners");
        assertTrue(runners[0][1] > 0 && runners[1][1] > 0);
    }

    @Test
    public void settingsTurnTheSoundOffAndOn() throws Exception {
        Emulator.choose(1, Canvas.KEY_NUM5);
        // Settings item 1 turns sound off and item 0 turns it on; each choice, handled by the main
        // menu, returns to it.
        Emulator.select((List) Emulator.await(List.class), 1, midlet.mainMenu);
        assertFalse(BaseMIDlet.soundEnabled);
        assertSame(midlet.mainMenu, Emulator.await(MainMenuCanvas.class));
        Emulator.choose(1, Canvas.KEY_NUM5);
        Emulator.select((List) Emulator.await(List.class), 0, midlet.mainMenu);
        assertTrue(BaseMIDlet.soundEnabled);
        Emulator.choose(1, Canvas.KEY_NUM5);
        // A BACK command built here, not read from the list, is enough to return.
        midlet.mainMenu.commandAction(new Command("返回", Command.BACK, 2), Emulator.await(List.class));
        assertSame(midlet.mainMenu, Emulator.await(MainMenuCanvas.class));
    }

    @Test
    public void helpShowsTheRaceTextsAndBackReturns() throws Exception {
        assertArrayEquals((String[]) Emulator.get(HelpMenu.class, "raceBodyTexts"), Emulator.helpTexts(FullCanvas.KEY_SOFTKEY1));
        assertSame(midlet.mainMenu, Emulator.await(MainMenuCanvas.class));
    }

    @Test
    public void pauseListContinuesSwitchesSoundAndLeaves() throws Exception {
        midlet.restartGame();
        ((RaceCanvas) Emulator.await(RaceCanvas.class)).keyPressed(FullCanvas.KEY_SOFTKEY1);
        List pause = (List) Emulator.await(List.class);
        // The pause list has four items: 0 continues, 1 toggles sound, 2 opens help, 3 leaves for
        // the menu; the MIDlet handles them.
        assertEquals(4, pause.size());
        Emulator.select(pause, 1, midlet);
        assertFalse(BaseMIDlet.soundEnabled);
        // Item 1's label names the action it will take next.
        assertEquals("开启音效", pause.getString(1));
        Emulator.select(pause, 1, midlet);
        assertTrue(BaseMIDlet.soundEnabled);
        assertEquals("关闭音效", pause.getString(1));
        Emulator.select(pause, 2, midlet);
        HelpMenu help = (HelpMenu) Emulator.await(HelpMenu.class);
        help.commandAction((Command) Emulator.get(help, "backCommand"), help);
        // Back from help opened here returns to this same pause list.
        assertSame(pause, Emulator.await(pause));
        Emulator.select(pause, 0, midlet);
        assertSame(midlet.gameCanvas, Emulator.await(RaceCanvas.class));
        midlet.gameCanvas.keyPressed(FullCanvas.KEY_SOFTKEY1);
        Emulator.select((List) Emulator.await(List.class), 3, midlet);
        assertSame(midlet.mainMenu, Emulator.await(MainMenuCanvas.class));
    }

    @Test
    public void rocksFellEachRunnerOnceUnlessJumpingAndMudSlows() throws Exception {
        RaceCanvas game = stoppedRace();
        int[][] runners = (int[][]) Emulator.get(game, "runners");
        runners[0][1] = 203;
        runners[1][1] = 203;
        // After key 6 only runner 0 falls at 203; 8 frames on it is at 217 while runner 1 is at
        // 266, 63 past 203 in 9 frames, 7 a frame.
        game.keyPressed(Canvas.KEY_NUM6);
        Emulator.step(game, "update", 1);
        assertEquals(FALL, runners[0][0]);
        Emulator.step(game, "update", 8);
        assertEquals(217, runners[0][1]);
        assertEquals(266, runners[1][1]);
        runners[1][1] = 203;
        Emulator.step(game, "update", 1);
        assertEquals(FALL, runners[1][0]);
        // At 401 runner 0 gains only 3 in a frame, against 7 a frame before.
        runners[0][1] = 401;
        Emulator.step(game, "update", 1);
        assertEquals(404, runners[0][1]);
    }

    @Test
    public void eachRoundHasOneWinnerAndThreeWinsEndTheMatch() throws Exception {
        RaceCanvas game = stoppedRace();
        for (int round = 1; round <= 3; round++) {
            int[][] runners = (int[][]) Emulator.get(game, "runners");
            // Both runners reach 1995 on the same frame; each round runner 0 takes the win, so a
            // tie goes to it.
            runners[0][1] = 1995;
            runners[1][1] = 1995;
            Emulator.step(game, "update", 1);
            assertEquals(round, ((int[]) Emulator.get(game, "wins"))[0]);
            assertEquals(0, ((int[]) Emulator.get(game, "wins"))[1]);
            // ROUND_END after rounds 1 and 2, MATCH_END after the third win; key 4 starts each
            // next round.
            assertEquals(round < 3 ? ROUND_END : MATCH_END, Emulator.get(game, "phase"));
            if (round < 3) {
                game.keyPressed(Canvas.KEY_NUM4);
            }
        }
        Emulator.step(game, "update", 3);
        assertEquals(95, Emulator.get(game, "heartY"));
        game.keyPressed(Canvas.KEY_NUM6);
        assertSame(midlet.mainMenu, Emulator.await(MainMenuCanvas.class));
    }

    @Test
    public void suspendStopsTheLoopAndResumeRestartsItOnlyOverTheGame() throws Exception {
        Emulator.suspendAndResume(RaceCanvas.class);
    }
}
