/*
 * Two-player ring duel. Each side's arrow swings up and down, and pressing 4 or 6 fires it toward
 * three rings stacked in the centre column. A fired arrow that lines up with a ring pushes it 7 px
 * away from that side. When a ring sits 20 px or more from home it falls, and the side it was
 * pushed toward loses the round. The run loop calls updateFrame and repaints about every 100 ms
 * while shown, controlled by startThread and stopThread through the volatile thread field. state
 * goes IDLE, HIT, RESULT in each round, and goes to MOVING then DONE once a side holds seven
 * hearts.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class RingCanvas extends FullCanvas implements Runnable {

    private static final int frameDelay = 100; // 10 fps
    private static final int screenWidth = 176;
    private static final int screenHeight = 208;
    /**
     * Round states. IDLE allows firing, HIT means a ring is falling, RESULT waits for 4 or 6,
     * MOVING is the end-of-match walk, and DONE waits for a key to return to the menu. Ring reuses
     * IDLE, MOVING and HIT for its own fall state.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_MOVING = 1;
    private static final int STATE_HIT = 2;
    private static final int STATE_DONE = 3;
    private static final int STATE_RESULT = 4;
    private final RingMIDlet midlet;
    private final Random random = new Random();
    private int state;
    // for flashing logic
    private boolean frameToggle;
    // which side won the last round
    private boolean movingRight;
    // hearts
    private int blueHearts;
    private int redHearts;
    // rings
    private Ring[] rings = new Ring[3];
    // game objects
    private Arrow leftArrow = new Arrow(0);
    private Arrow rightArrow = new Arrow(1);
    // game images
    private Image background;
    private Image floor;
    private Image blueHeart;
    private Image redHeart;
    private Image stick;
    private Image man;
    private Image woman;
    private Image crashMan;
    private Image crashWoman;
    private Image smallHeart;
    private Image heartFrame1;
    private Image heartFrame2;
    /**
     * Y positions of the stick segments drawn down the centre column behind the rings.
     */
    private static final int[] stickYs = {0, 43, 86, 129, 149, 169};

    /**
     * run loops only while this field refers to its own thread. Setting it to null stops the loop
     * after the current frame, and a second startThread makes the older loop exit.
     */
    private volatile Thread thread = null;

    /**
     * Background scroll offset, stepping from 0 down to -207, then wrapping back to 0.
     */
    private int scrollY;
    // characters' position
    private int manX;
    private int womanX;
    /**
     * Centre x of the left heart half during MOVING; the right half is mirrored at 176 - heartX.
     */
    private int heartX;
    // local states
    private int leftCooldown;
    private int rightCooldown;




    RingCanvas(RingMIDlet midlet) {
        this.midlet = midlet;

        // Rings sit 43 px apart in the centre column. Arrow.update tests hits against these home y
        // values.
        rings[0] = new Ring(78, 20);
        rings[1] = new Ring(78, 63);
        rings[2] = new Ring(78, 106);

        // load images
        background = BaseMIDlet.loadImage("/ring/background.png");
        blueHeart = BaseMIDlet.loadImage("/ring/blue_heart.png");
        redHeart = BaseMIDlet.loadImage("/ring/red_heart.png");
        floor = BaseMIDlet.loadImage("/ring/floor.png");
        stick = BaseMIDlet.loadImage("/ring/stick.png");
        man = BaseMIDlet.loadImage("/ring/man.png");
        woman = BaseMIDlet.loadImage("/ring/woman.png");
        crashMan = BaseMIDlet.loadImage("/ring/crashman.png");
        crashWoman = BaseMIDlet.loadImage("/ring/crashwoman.png");
        smallHeart = BaseMIDlet.loadImage("/ring/small_heart.png");
        heartFrame1 = BaseMIDlet.loadImage("/ring/heart_1.png");
        heartFrame2 = BaseMIDlet.loadImage("/ring/heart_2.png");

        // Runs last because resetRound calls reset on the rings created above and on the arrows,
        // whose images the field initializers have already loaded.
        reset();
    }

    protected void paint(Graphics g) {
        drawBackground(g);

        // draw arrows
        leftArrow.draw(g);
        rightArrow.draw(g);

        // blue hearts on the left
        for (int i = 0; i < blueHearts; i++) {
            // Blue hearts are laid out rightward from x 15 and red hearts leftward from x 147, in
            // 22 px steps.
            g.drawImage(blueHeart, 15 + 22 * i, 190, g.TOP | g.LEFT);
        }

        // red hearts on the right
        for (int i = 0; i < redHearts; i++) {
            g.drawImage(redHeart, 147 - 22 * i, 190, g.TOP | g.LEFT);
        }

        // draw characters
        switch (state) {
            case STATE_IDLE:
            case STATE_MOVING:
            case STATE_HIT:
            case STATE_DONE:
                // frameToggle flips every frame, alternating the two frames side by side in each
                // sprite sheet.
                BaseMIDlet.drawRegion(g, manX, 152, man, frameToggle ? 0 : 23, 0, 23, 31);
                BaseMIDlet.drawRegion(g, womanX, 152, woman, frameToggle ? 0 : 20, 0, 20, 31);
                break;
            case STATE_RESULT:
                // movingRight means the left player won the round, so the man stays standing and
                // the woman is drawn crashed; otherwise the reverse.
                if (movingRight) {
                    BaseMIDlet.drawRegion(g, manX, 152, man, frameToggle ? 0 : 23, 0, 23, 31);
                    g.drawImage(crashWoman, 98, 183, g.BOTTOM | g.LEFT);
                } else {
                    BaseMIDlet.drawRegion(g, womanX, 152, woman, frameToggle ? 0 : 20, 0, 20, 31);
                    g.drawImage(crashMan, 78, 183, g.BOTTOM | g.RIGHT);
                }
                g.setColor(0x0000ff);
                g.drawString("请按4或6键继续", 88, 104,
                        g.BASELINE | g.HCENTER);
                break;
        }

        // draw rings
        for (int i = 0; i < rings.length; i++) {
            rings[i].draw(g);
        }

        // During MOVING the two heart halves slide in from opposite sides and meet at x 88, when
        // state becomes DONE.
        if (state == STATE_MOVING) {
            g.drawImage(heartFrame1, heartX, 30, g.TOP | g.HCENTER);
            g.drawImage(heartFrame2, screenWidth - heartX, 30, g.TOP | g.HCENTER);
        }

        if (state == STATE_DONE) {
            // scrollY is never positive, so scrollY % 6 runs 0 to -5. The joined heart shows for
            // three of every six frames and the small heart for the other three, making it blink.
            if (scrollY % 6 > -3) {
                g.drawImage(heartFrame1, 88, 30, g.TOP | g.HCENTER);
                g.drawImage(heartFrame2, 88, 30, g.TOP | g.HCENTER);
            } else {
                g.drawImage(smallHeart, 88, 32, g.TOP | g.HCENTER);
            }
        }
    }

    private void drawBackground(Graphics g) {
        // Two copies stacked vertically cover the screen for any scrollY from 0 to -207, so the
        // scroll has no gap.
        g.drawImage(background, 0, scrollY, g.TOP | g.LEFT);
        g.drawImage(background, 0, scrollY + screenHeight, g.TOP | g.LEFT);
        for (int i = 0; i < stickYs.length; i++) {
            g.drawImage(stick, 88, stickYs[i], g.TOP | g.HCENTER);
        }
        g.drawImage(floor, 0, 207, g.BOTTOM | g.LEFT);
    }

    public void keyPressed(int keyCode) {
        switch (keyCode) {
            case KEY_SOFTKEY1:
                midlet.showPauseMenu();
                break;
            case Canvas.KEY_NUM4:
                // Firing needs an idle round, a swinging arrow and an expired cooldown.
                if (state == STATE_IDLE && leftArrow.state == Arrow.STATE_SWING
                        && leftCooldown == 0) {
                    leftArrow.state = Arrow.STATE_EXTEND;
                }

                // The fire test runs before this, so the key press that ends the result screen
                // cannot also fire the arrow in the new round.
                if (state == STATE_RESULT) {
                    resetRound();
                }
                // state is read again after the checks above, and resetRound sets IDLE, so only a
                // DONE state that held on entry returns to the menu.
                if (state == STATE_DONE) {
                    midlet.backToMenu();
                }
                break;
            case Canvas.KEY_NUM6:
                if (state == STATE_IDLE && rightArrow.state == Arrow.STATE_SWING
                        && rightCooldown == 0) {
                    rightArrow.state = Arrow.STATE_EXTEND;
                }

                if (state == STATE_RESULT) {
                    resetRound();
                }
                if (state == STATE_DONE) {
                    midlet.backToMenu();
                }
                break;
        }
    }

    /**
     * Starts a new match: hearts are cleared, the characters and heart halves go back to their
     * start positions, then a fresh round begins.
     */
    void reset() {
        heartX = -20;
        manX = 55;
        womanX = 98;
        blueHearts = 0;
        redHearts = 0;

        resetRound();
    }

    /**
     * Starts a new round without touching the hearts. The arrows get new random heights and
     * directions.
     */
    private void resetRound() {
        leftCooldown = 0;
        rightCooldown = 0;
        state = STATE_IDLE;
        for (int i = 0; i < rings.length; i++) {
            rings[i].reset();
        }
        leftArrow.reset();
        rightArrow.reset();
    }

    public synchronized void startThread() {
        thread = new Thread(this);
        thread.start();
    }

    public synchronized void stopThread() {
        thread = null;
    }

    public void run() {
        long t;

        final Thread currentThread = Thread.currentThread();
        try {
            while (currentThread == thread) {
                t = System.currentTimeMillis();

                // Frames advance only while the canvas is visible, so the pause list or help
                // freezes the game while the thread keeps looping.
                if (isShown()) {
                    updateFrame();
                    repaint();
                    serviceRepaints();
                }
                // Waits out the rest of the 100 ms budget; a 30 ms frame waits 70 ms. wait needs
                // the monitor, hence the synchronized block.
                t = System.currentTimeMillis() - t;
                // sleep if too fast
                if (t < frameDelay) {
                    synchronized (this) {
                        this.wait(frameDelay - t);
                    }
                } else {
                    // give up other threads
                    Thread.yield();
                }
            }
        } catch (InterruptedException ignored) {
        }
    }

    private void updateFrame() {
        scrollY--;
        // After 208 steps the second background copy sits at y 0, so resetting to 0 looks
        // unchanged.
        if (scrollY <= -screenHeight) {
            scrollY = 0;
        }

        frameToggle = !frameToggle;

        // Rings update before arrows, so a push made by an arrow in this frame is tested for a
        // fall in the next frame.
        for (int i = 0; i < rings.length; i++) {
            rings[i].update();
        }

        leftArrow.update();
        rightArrow.update();

        if (leftCooldown > 0) {
            leftCooldown--;
        }
        if (rightCooldown > 0) {
            rightCooldown--;
        }

        // After the match ends, the winner (the man when movingRight) walks 2 px a frame while the
        // heart slides in; 36 frames move it 72 px.
        if (state == STATE_MOVING) {
            if (movingRight) {
                manX += 2;
            } else {
                womanX -= 2;
            }

            heartX += 3;

            // Both halves reach x 88 together (the right one is drawn at 176 - 88), where the DONE
            // heart is drawn.
            if (heartX >= 88) {
                state = STATE_DONE;
            }
        }
    }

    /**
     * Adds a heart to the round's winner, then takes one from the other side if the total would
     * exceed seven. For example, blue 4 and red 3 with a blue win gives blue 5, total 8, so red
     * drops to 2. A side therefore reaches seven only when the other has none.
     */
    private void awardHeart() {
        if (movingRight) {
            blueHearts += 1;

            //MAXIMUM HEARTS = 7
            if (blueHearts + redHearts > 7) {
                redHearts -= 1;
            }
        } else {
            redHearts += 1;

            if (blueHearts + redHearts > 7) {
                blueHearts -= 1;
            }
        }


        // a side with seven hearts ends the match
        if (blueHearts == 7 || redHearts == 7) {
            // This replaces the RESULT state that Ring.update set just before calling here, so the
            // match ends without the continue prompt.
            state = STATE_MOVING;
        }


    }

    /**
     * Ring with a fixed home slot. Arrows shift its x, and its own state (IDLE, then MOVING while
     * falling, HIT once landed) tracks the fall. Its position is set only by reset.
     */
    class Ring {

        // position
        private int x;
        private int y;
        // home position
        private int homeX;
        private int homeY;
        //ring Image
        private Image ringImage;
        // flying or not
        int state;

        public Ring(int homeX, int homeY) {
            this.homeX = homeX;
            this.homeY = homeY;

            ringImage = BaseMIDlet.loadImage("/ring/ring.png");
        }

        void reset() {
            this.x = homeX;
            this.y = homeY;
            this.state = STATE_IDLE;
        }

        void update() {
            // Each push moves a ring 7 px, so the third push (21 px) tips it while the round is
            // idle; the canvas goes to HIT, which blocks new launches and further tips, and
            // movingRight records the push direction.
            if (state == STATE_IDLE && RingCanvas.this.state == STATE_IDLE
                    && Math.abs(x - homeX) >= 20) {
                RingCanvas.this.state = STATE_HIT;
                RingCanvas.this.movingRight = x > homeX;
                state = STATE_MOVING;
            }
            // Falls 3 px a frame. From home y 20 the top ring passes y 145 after 42 frames, at y
            // 146; from y 106 the bottom ring needs 13 frames.
            if (state == STATE_MOVING) {
                y += 3;
                if (y >= 145) {
                    // HIT stops the ring falling and keeps it from tipping again until resetRound.
                    // RESULT is set before awardHeart, which may replace it with MOVING.
                    state = STATE_HIT;
                    RingCanvas.this.state = STATE_RESULT;

                    awardHeart();
                }
            }
        }

        void draw(Graphics g) {
            // ring.png holds two frames side by side, and frameToggle picks the left or right
            // half.
            BaseMIDlet.drawRegion(g, x, y, ringImage, frameToggle ? 0 : ringImage.getWidth() / 2, 0,
                    ringImage.getWidth() / 2, ringImage.getHeight());
        }

        public boolean covers(int x) {
            // True for the 21 columns from this ring's left edge to 20 px past it, inclusive.
            return x >= this.x && x <= this.x + 20;
        }
    }

    /**
     * Arrow for one side (0 left, 1 right). It swings vertically, extends toward the centre when
     * fired, pushes at most one ring, then retracts to its start x.
     */
    class Arrow {

        private static final int STATE_SWING = 0;
        private static final int STATE_EXTEND = 1;
        private static final int STATE_RETRACT = 2;
        private boolean movingUp;
        /**
         * 0 means not yet decided, 1 missed, 2 lined up with ring hitIndex. It is decided once, on
         * the first extending frame.
         */
        private int hitResult;
        private int hitIndex;
        // position
        private int x;
        private int y;
        // flying or not
        private int state;
        private int side;
        // arrow images
        private Image arrowImage;

        public Arrow(int side) {
            this.side = side;

            if (side == 0) // left arrow
            {
                arrowImage = BaseMIDlet.loadImage("/ring/left_arraw.png");
            } else { // right arrow
                arrowImage = BaseMIDlet.loadImage("/ring/right_arraw.png");
            }
        }

        void reset() {
            // Random direction and a start y from 0 to 139. The >>> 1 clears the sign bit so the
            // remainder is never negative.
            movingUp = random.nextInt() > 0;
            y = (random.nextInt() >>> 1) % 140;
            if (side == 0) {
                x = 10;
            } else {
                // Places the right arrow so its right edge sits at x 165.
                x = 165 - arrowImage.getWidth();
            }
            state = STATE_SWING;
            hitResult = 0;
        }

        void update() {
            if (state == STATE_SWING) {
                if (movingUp) {
                    y -= 2;
                    // Moves 2 px a frame and turns once y reaches 3 or less, or 140 or more.
                    if (y <= 3) {
                        movingUp = false;
                    }
                } else {
                    y += 2;
                    if (y >= 140) {
                        movingUp = true;
                    }
                }
            } else if (state == STATE_EXTEND) {
                if (hitResult == 0) {
                    for (int i = 0; i < rings.length; i++) {
                        // A hit needs the arrow's band from y to y + 10 to lie inside the ring's
                        // 23 px home band. For example, ring home 63 accepts y from 63 to 76.
                        if (y >= rings[i].homeY && (y + 10) <= rings[i].homeY + 23) {
                            hitResult = 2;
                            hitIndex = i;
                            break;
                        }
                    }
                    if (hitResult == 0) {
                        hitResult = 1;
                    }
                }
                // The arrow moves 2 px a frame toward the centre: the left one rightward, the
                // right one leftward.
                x += (side == 0 ? 2 : -2);
                boolean turnBack = false;
                if (hitResult == 1) {
                    // missed: turn back once the ring column is reached
                    if (side == 0 && x + 45 >= 78
                            || side == 1 && (x <= 98)) {
                        turnBack = true;
                    }
                } else {
                    if (side == 0) {
                        // The left arrow tests x + 45 against the ring's span, and the right arrow
                        // tests its own x. The arrow retracts right after a push, so each firing
                        // moves the ring only once.
                        if (rings[hitIndex].covers(x + 45)) {
                            BaseMIDlet.playSound();
                            rings[hitIndex].x += 7;
                            turnBack = true;
                        }
                    } else if (rings[hitIndex].covers(x)) {
                        BaseMIDlet.playSound();
                        rings[hitIndex].x -= 7;
                        turnBack = true;
                    }
                }
                if (turnBack) {
                    state = STATE_RETRACT;
                    hitResult = 0;
                }
            } else // retracting
            {
                if (side == 0) {
                    x -= 2;
                    // x changes in 2 px steps from its start, so it returns exactly to 10. The
                    // 5-frame cooldown then blocks an instant refire.
                    if (x == 10) {
                        state = STATE_SWING;
                        leftCooldown = 5;
                    }
                } else {
                    x += 2;
                    // As on the left side, even steps bring x back exactly to its start, 165 minus
                    // the image width.
                    if (x == 165 - arrowImage.getWidth()) {
                        state = STATE_SWING;
                        rightCooldown = 5;
                    }
                }
            }
        }

        void draw(Graphics g) {
            g.drawImage(arrowImage, x, y, g.TOP | g.LEFT);
        }
    }
}
