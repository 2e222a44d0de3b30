/*
 * Drives the ring MIDlet in the headless emulator; setup starts it once and times how long its
 * splash runs before the menu comes up with no key pressed. Rule tests stop the loop, set fields
 * of the canvas, its arrows and its rings, call updateFrame a set number of times and read the
 * result. The constants copy the canvas's game state and arrow state values.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;

public class RingTest {
    private static final int IDLE = 0;
    private static final int MOVING = 1;
    private static final int HIT = 2;
    private static final int DONE = 3;
    private static final int RESULT = 4;
    private static final int SWING = 0;
    private static final int EXTEND = 1;
    private static final int RETRACT = 2;

    private static RingMIDlet midlet;
    private static Displayable splash;
    private static Displayable afterSplash;
    /**
     * Timed from when start returns, so the emulator's own startup is left out.
     */
    private static long splashMillis;

    @BeforeClass
    public static void startRing() throws Exception {
        midlet = (RingMIDlet) Emulator.start("RingMIDlet");
        long start = System.currentTimeMillis();
        splash = Emulator.current();
        afterSplash = Emulator.await(MainMenuCanvas.class);
        splashMillis = System.currentTimeMillis() - start;
    }

    /** The game canvas after a new match, its loop stopped so the test steps the frames. */
    private static RingCanvas stoppedRing() throws Exception {
        midlet.restartGame();
        midlet.gameCanvas.stopThread();
        Thread.sleep(200);
        return midlet.gameCanvas;
    }

    /**
     * One object of the canvas's rings array; its x is 78 at rest.
     */
    private static Object ring(int index) throws Exception {
        return ((Object[]) Emulator.get(midlet.gameCanvas, "rings"))[index];
    }

    @Test
    public void splashShowsThreeLogosThenTheMenu() {
        assertTrue(splash instanceof SplashCanvas);
        assertSame(midlet.mainMenu, afterSplash);
        assertTrue(splashMillis > 4000);
    }

    @Test
    public void helpShowsTheRingTexts() throws Exception {
        assertArrayEquals((String[]) Emulator.get(HelpMenu.class, "ringBodyTexts"), Emulator.helpTexts(Canvas.KEY_NUM5));
        assertSame(midlet.mainMenu, Emulator.await(MainMenuCanvas.class));
    }

    @Test
    public void arrowsSwingAndFireOnlyWhenIdleSwingingAndCooled() throws Exception {
        RingCanvas game = stoppedRing();
        Object left = Emulator.get(game, "leftArrow");
        int y = (Integer) Emulator.get(left, "y");
        // One frame moves the left arrow's y by 2, up or down.
        Emulator.step(game, "updateFrame", 1);
        assertEquals(2, Math.abs((Integer) Emulator.get(left, "y") - y));
        // Key 4 fires only when all hold: cooldown 0, game IDLE, arrow in SWING; a cooldown of 3,
        // the game in HIT or the arrow in RETRACT each leave the arrow as it was.
        Emulator.set(game, "leftCooldown", 3);
        game.keyPressed(Canvas.KEY_NUM4);
        assertEquals(SWING, Emulator.get(left, "state"));
        Emulator.set(game, "leftCooldown", 0);
        Emulator.set(game, "state", HIT);
        game.keyPressed(Canvas.KEY_NUM4);
        assertEquals(SWING, Emulator.get(left, "state"));
        Emulator.set(game, "state", IDLE);
        Emulator.set(left, "state", RETRACT);
        game.keyPressed(Canvas.KEY_NUM4);
        assertEquals(RETRACT, Emulator.get(left, "state"));
        Emulator.set(left, "state", SWING);
        game.keyPressed(Canvas.KEY_NUM4);
        assertEquals(EXTEND, Emulator.get(left, "state"));
        game.keyPressed(Canvas.KEY_NUM6);
        assertEquals(EXTEND, Emulator.get(Emulator.get(game, "rightArrow"), "state"));
    }

    @Test
    public void threeHitsDropTheRingAndScoreForThePusher() throws Exception {
        RingCanvas game = stoppedRing();
        Object left = Emulator.get(game, "leftArrow");
        for (int push = 1; push <= 3; push++) {
            // From y 20 each push, given 50 frames, moves ring 0 by 7: 85, 92, 99; at 99, 21 right
            // of rest, the game is in HIT.
            Emulator.set(left, "y", 20);
            game.keyPressed(Canvas.KEY_NUM4);
            Emulator.step(game, "updateFrame", 50);
            assertEquals(78 + 7 * push, Emulator.get(ring(0), "x"));
        }
        assertEquals(HIT, Emulator.get(game, "state"));
        // Ring 2 is moved 21 left of rest; 15 frames later the result shows blue 1, red 0.
        Emulator.set(ring(2), "x", 78 - 21);
        Emulator.step(game, "updateFrame", 15);
        assertEquals(RESULT, Emulator.get(game, "state"));
        assertEquals(1, Emulator.get(game, "blueHearts"));
        assertEquals(0, Emulator.get(game, "redHearts"));
        // Key 6 clears the result: IDLE again, ring 0 back at 78.
        game.keyPressed(Canvas.KEY_NUM6);
        assertEquals(IDLE, Emulator.get(game, "state"));
        assertEquals(78, Emulator.get(ring(0), "x"));
    }

    @Test
    public void aHeartPastSevenInAllCostsTheOtherSideOne() throws Exception {
        RingCanvas game = stoppedRing();
        // Blue 4 and red 3 already total 7; a ring 21 left of rest scores for red, so red rises to
        // 4 and blue drops to 3, keeping 7.
        Emulator.set(game, "blueHearts", 4);
        Emulator.set(game, "redHearts", 3);
        Emulator.set(ring(1), "x", 78 - 21);
        Emulator.step(game, "updateFrame", 30);
        assertEquals(RESULT, Emulator.get(game, "state"));
        assertEquals(4, Emulator.get(game, "redHearts"));
        assertEquals(3, Emulator.get(game, "blueHearts"));
        // Key 4 leaves the result; a ring 21 right of rest then swaps them back for blue.
        game.keyPressed(Canvas.KEY_NUM4);
        Emulator.set(ring(1), "x", 78 + 21);
        Emulator.step(game, "updateFrame", 30);
        assertEquals(4, Emulator.get(game, "blueHearts"));
        assertEquals(3, Emulator.get(game, "redHearts"));
    }

    @Test
    public void sevenHeartsEndTheMatchWithTheWinnerWalkingIn() throws Exception {
        RingCanvas game = stoppedRing();
        // Blue's seventh heart ends the match: 42 frames give MOVING, 40 more give DONE.
        Emulator.set(game, "blueHearts", 6);
        Emulator.set(ring(0), "x", 78 + 21);
        Emulator.step(game, "updateFrame", 42);
        assertEquals(MOVING, Emulator.get(game, "state"));
        assertEquals(7, Emulator.get(game, "blueHearts"));
        Emulator.step(game, "updateFrame", 40);
        assertEquals(DONE, Emulator.get(game, "state"));
        // Final places: heart x 88, man x 55 + 72 = 127, woman x 98.
        assertEquals(88, Emulator.get(game, "heartX"));
        assertEquals(55 + 72, Emulator.get(game, "manX"));
        assertEquals(98, Emulator.get(game, "womanX"));
        game.keyPressed(Canvas.KEY_NUM4);
        assertSame(midlet.mainMenu, Emulator.await(MainMenuCanvas.class));
    }

    @Test
    public void suspendStopsTheLoopAndResumeRestartsItOnlyOverTheGame() throws Exception {
        Emulator.suspendAndResume(RingCanvas.class);
    }
}
