/*
 * Runs a two-player hurdle race on a full-screen canvas. A thread started by start() calls
 * update() and repaints about every FRAME_DELAY milliseconds while the canvas is shown, and stop()
 * ends that loop by clearing the thread field. Keys 4 and 6 make runner 0 or 1 jump during a race,
 * and otherwise advance past the round or match screen. Game state lives in runners, obstacles,
 * wins and phase, and keyPressed and update are synchronized on the canvas so a key never lands
 * mid-frame. Those arrays stay null until reset() runs, and both paint and update dereference
 * them.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* 赛跑游戏主画面 */
class RaceCanvas extends FullCanvas implements Runnable {
	// 游戏逻辑相关常量
	private static final int FRAME_DELAY = 220;
	/**
	 * A progress ball is drawn at TRACK_TOP - 152 * distance / TRACK_LENGTH, which puts it at y
	 * 176 at the start and y 24 at distance 2000.
	 */
	private static final int TRACK_TOP = 176;
	private static final int GROUND_Y = 208;
	private static final int STATE_NORMAL = 0;
	private static final int STATE_FALL = 1;
	private static final int STATE_FLY = 2;
	private static final int STATE_MUD = 3;
	/**
	 * Values of phase: racing, waiting between rounds, or showing the match winner.
	 */
	private static final int PHASE_RACE = 0;
	private static final int PHASE_ROUND_END = 1;
	private static final int PHASE_MATCH_END = 2;
	/**
	 * Values of obstacles[j][1]; the three ROCK_DOWN values record in which lanes a rock has
	 * already been knocked over.
	 */
	private static final int OBSTACLE_ROCK = 0;
	private static final int OBSTACLE_ROCK_DOWN_LEFT = 1;
	private static final int OBSTACLE_MUD = 2;
	private static final int OBSTACLE_ROCK_DOWN_RIGHT = 3;
	private static final int OBSTACLE_ROCK_DOWN_BOTH = 4;
	private static final int TRACK_LENGTH = 2000;
	/**
	 * Distance per frame when running or jumping; mud gives 3 instead. Unhindered, 2000 / 7 takes
	 * 286 frames, about 63 seconds at 220 ms a frame.
	 */
	private static final int RUN_STEP = 7;
	private static final int WINS_NEEDED = 3;

	private final RaceMIDlet midlet;

	// 各种图片资源
	private Image barImage;
	private Image bbHeartImage;
	private Image blueBallImage;
	private Image bsHeartImage;
	private Image[] normalImages = new Image[2];
	private Image[] flyImages = new Image[2];
	private Image[] fallImages = new Image[2];
	private Image groundImage;
	private Image mudImage;
	private Image rbHeartImage;
	private Image rsHeartImage;
	private Image redBallImage;
	private Image lengthImage;
	private Image obstacle1Image;
	private Image obstacle2Image;
	private Image[] heartImages = new Image[4];

	/**
	 * Volatile so the loop in run() sees stop() set it to null or start() replace it.
	 */
	private volatile Thread thread = null;

	private int[][] obstacles;
	/**
	 * Each row is {state, distance, frame countdown} for one runner.
	 */
	private int[][] runners;
	private boolean flip;
	private int phase;
	private int[] wins;
	/**
	 * Between rounds it alternates 0 and 1 to blink the prompt; at match end it is the heart
	 * animation frame, 0 to 3.
	 */
	private int stepCount;
	private int heartY;

	RaceCanvas(RaceMIDlet midlet) {
		this.midlet = midlet;

		fallImages[0] = BaseMIDlet.loadImage("/race/fall01.png");
		fallImages[1] = BaseMIDlet.loadImage("/race/fall02.png");
		flyImages[0] = BaseMIDlet.loadImage("/race/fly01.png");
		flyImages[1] = BaseMIDlet.loadImage("/race/fly02.png");
		normalImages[0] = BaseMIDlet.loadImage("/race/normal01.png");
		normalImages[1] = BaseMIDlet.loadImage("/race/normal02.png");
		barImage = BaseMIDlet.loadImage("/race/bar.png");
		bbHeartImage = BaseMIDlet.loadImage("/race/bb_heart.png");
		blueBallImage = BaseMIDlet.loadImage("/race/blue_ball.png");
		bsHeartImage = BaseMIDlet.loadImage("/race/bs_heart.png");
		groundImage = BaseMIDlet.loadImage("/race/ground.png");
		lengthImage = BaseMIDlet.loadImage("/race/length.png");
		mudImage = BaseMIDlet.loadImage("/race/mud.png");
		obstacle1Image = BaseMIDlet.loadImage("/race/obstacle01.png");
		obstacle2Image = BaseMIDlet.loadImage("/race/obstacle02.png");
		rbHeartImage = BaseMIDlet.loadImage("/race/rb_heart.png");
		redBallImage = BaseMIDlet.loadImage("/race/red_ball.png");
		rsHeartImage = BaseMIDlet.loadImage("/race/rs_heart.png");

		for (int i = 0; i < heartImages.length; i++) {
			heartImages[i] = BaseMIDlet.loadImage("/race/heart" + i + ".png");
		}
	}

	protected void paint(Graphics g) {
		drawLane(g, 0);
		// The second lane is drawn 88 pixels to the right, and drawLane works in lane-local
		// coordinates.
		g.translate(88, 0);
		drawLane(g, 1);
		g.translate(-88, 0);

		for (int i = 3; i >= 0; i--) {
			g.drawImage(barImage, i * barImage.getWidth(), GROUND_Y,
					Graphics.LEFT | Graphics.BOTTOM);
		}

		g.drawImage(lengthImage, 88, 0, Graphics.TOP | Graphics.HCENTER);
		g.drawImage(redBallImage, 86, TRACK_TOP - 152 * runners[0][1]
				/ TRACK_LENGTH, Graphics.VCENTER | Graphics.RIGHT);
		g.drawImage(blueBallImage, 90, TRACK_TOP - 152 * runners[1][1]
				/ TRACK_LENGTH, Graphics.VCENTER | Graphics.LEFT);

		for (int i = 0; i < wins[0]; i++) {
			g.drawImage(rsHeartImage, 16 + i * 30, 203, Graphics.BOTTOM
					| Graphics.LEFT);
		}
		
		for (int i = 0; i < wins[1]; i++) {
			g.drawImage(bsHeartImage, 160 - i * 30, 203, Graphics.BOTTOM
					| Graphics.RIGHT);
		}

		if (phase == PHASE_MATCH_END) {
			// The large heart takes the winner's color: red for runner 0, blue otherwise.
			g.drawImage(wins[0] == WINS_NEEDED ? rbHeartImage : bbHeartImage, 88, 207,
					Graphics.BOTTOM | Graphics.HCENTER);
			//显示爱心上升动画
			g.drawImage(heartImages[stepCount], 88, heartY, Graphics.TOP
					| Graphics.HCENTER);
		}

		// The prompt is shown only on frames where update left stepCount at 0, so it blinks.
		if (phase == PHASE_ROUND_END && stepCount == 0) {
			g.setColor(0x0000ff);
			g.drawString("请按4或6键继续", 88, 104, Graphics.BASELINE
					| Graphics.HCENTER);
		}
	}

	private void drawLane(Graphics g, int i) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		// Shifting by the runner's distance keeps the sprite, drawn at 130 - distance, at screen y
		// 130 while the track scrolls. For example, an obstacle at 200 seen from distance 150
		// appears 50 pixels above the runner.
		g.translate(0, runners[i][1]);

		for (int j = 0; j < 43; j++)
		{
			g.drawImage(groundImage, 0, GROUND_Y - groundImage.getHeight()
					* j, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(groundImage, groundImage.getWidth(), GROUND_Y
					- groundImage.getHeight() * j, Graphics.BOTTOM
					| Graphics.LEFT);
		}

		//绘制终点线和起点线
		g.setColor(0xffffff);
		// The finish line sits at distance TRACK_LENGTH and the start line at distance 0.
		g.fillRect(5, 130 - TRACK_LENGTH, 78, 3);
		g.fillRect(5, 130, 78, 3);

		for (int j = 0; j < obstacles.length; j++) {
			switch (obstacles[j][1]) {
			case OBSTACLE_ROCK:
				g.drawImage(obstacle1Image, 44, 130 - obstacles[j][0],
						Graphics.BOTTOM | Graphics.HCENTER);
				break;
			case OBSTACLE_ROCK_DOWN_LEFT:
				// Both lanes read the same obstacles array, so the type decides per lane whether a
				// rock shows upright or knocked over.
				g.drawImage(i == 0 ? obstacle2Image : obstacle1Image, 44,
						130 - obstacles[j][0], Graphics.BOTTOM
								| Graphics.HCENTER);
				break;
			case OBSTACLE_MUD:
				//绘制泥巴
				for (int k = 0; k < 3; k++) {
					g.drawImage(mudImage, 44, 130 - obstacles[j][0]
							- mudImage.getHeight() * k, Graphics.BOTTOM
							| Graphics.HCENTER);
				}
				break;
			case OBSTACLE_ROCK_DOWN_RIGHT:
				g.drawImage(i == 1 ? obstacle2Image : obstacle1Image, 44,
						130 - obstacles[j][0], Graphics.BOTTOM
								| Graphics.HCENTER);
				break;
			case OBSTACLE_ROCK_DOWN_BOTH:
				g.drawImage(obstacle2Image, 44, 130 - obstacles[j][0],
						Graphics.BOTTOM | Graphics.HCENTER);
				break;
			}
		}

		switch (runners[i][0]) {
		case STATE_NORMAL:
		case STATE_MUD:
			// Alternating a plain and a mirrored sprite each frame animates the run; mud uses the
			// same animation.
			if (flip) {
				g.drawImage(normalImages[i], 44, 130
						- runners[i][1], Graphics.TOP | Graphics.HCENTER);
			} else {
				dg.drawImage(normalImages[i], 44, 130 - runners[i][1],
						Graphics.TOP | Graphics.HCENTER,
						DirectGraphics.FLIP_HORIZONTAL);
			}
			break;
		case STATE_FALL:
			g.drawImage(fallImages[i], 44, 130 - runners[i][1],
					Graphics.TOP | Graphics.HCENTER);
			break;
		case STATE_FLY:
			g.drawImage(flyImages[i], 44, 130 - runners[i][1],
					Graphics.TOP | Graphics.HCENTER);
			break;
		}

		g.translate(0, -runners[i][1]);
	}

	public synchronized void keyPressed(int keyCode) {
		switch (keyCode) {
		case Canvas.KEY_NUM4:
			if (phase == PHASE_RACE) {
				// A jump starts only from the normal state, so the key does nothing while the
				// runner is falling, in mud, or already in the air.
				if (runners[0][0] == STATE_NORMAL) {
					runners[0][0] = STATE_FLY;
					runners[0][2] = 8;
				}
				return;
			}
			handleAction();
			break;
		case Canvas.KEY_NUM6:
			if (phase == PHASE_RACE) {
				if (runners[1][0] == STATE_NORMAL) {
					runners[1][0] = STATE_FLY;
					runners[1][2] = 8;
				}
				return;
			}
			handleAction();
			break;
		case FullCanvas.KEY_SOFTKEY1:
			midlet.showPauseMenu();
			break;
		}
	}

	private void handleAction() {
		// Between rounds either key starts a new round and keeps wins; after the match it stops
		// the loop and returns to the menu.
		if (phase == PHASE_ROUND_END) {
			initRace();
		} else if (phase == PHASE_MATCH_END) {
			stop();
			midlet.backToMenu();
		}
	}

	void reset() {
		wins = new int[2];
		initRace();
	}

	private void initRace() {
		// Rebuilt every round because checkObstacle rewrites rock types. Each row is {distance,
		// type}, in rising distance.
		obstacles = new int[][]{{200,0}, {300,0}, {400,2}, {520,0}, {600,0},
				{800,0}, {900,0}, {1000,0}, {1200,2}, {1400,0},{1500,0},
				{1600,2}, {1800,0}, {1900,0}};

		runners = new int[2][3];
		phase = PHASE_RACE;
	}

	public synchronized void start() {
		// Each call makes a new thread; any previous one exits at its next loop check because it
		// no longer matches thread.
		thread = new Thread(this);
		thread.start();
	}

	public synchronized void stop() {
		// Nothing notifies the loop, so it exits at its next check, after any wait already in
		// progress.
		thread = null;
	}

	public void run() {
		Thread currentThread = Thread.currentThread();

		try {
			while (currentThread == thread) {
				long startTime = System.currentTimeMillis();
				
				// While another screen such as the pause menu is shown, no update runs, so the
				// race freezes but the loop keeps ticking.
				if (isShown()) {
					update();
					
					repaint();
					// serviceRepaints waits for paint to finish, so the frame time measured below
					// includes drawing.
					serviceRepaints();
				}

				long elapsedTime = System.currentTimeMillis() - startTime;

				// If update and painting took 60 ms, the thread waits 160 ms. The wait releases
				// the monitor, so keyPressed can run meanwhile.
				if (elapsedTime < FRAME_DELAY) {
					// 每帧至少间隔FRAME_DELAY毫秒
					synchronized (this) {
						wait(FRAME_DELAY - elapsedTime);
					}
				} else {
					Thread.yield();
				}
			}
		} catch (InterruptedException ignored) {
		}
	}

	private synchronized void update() {
		switch (phase) {
		case PHASE_RACE:
			moveRunners();
			break;
		case PHASE_ROUND_END:
			if (stepCount == 0) {
				stepCount++;
				return;
			}

			stepCount = 0;
			break;
		case PHASE_MATCH_END:
			// Advances one heart frame per update and raises the heart 25 pixels each time, from y
			// 170 to 95 over three frames, after which it holds.
			if (stepCount < heartImages.length - 1) {
				stepCount++;

				heartY -= 25;
				return;
			}
			break;
		}
	}

	private void moveRunners() {
		flip = !flip;

		for (int i = 0; i < runners.length; i++) {
			// A fallen runner stays put for five countdown frames plus one frame to stand up, and
			// moves again only on the frame after that.
			if (runners[i][0] == STATE_FALL) {
				if (runners[i][2] > 0) {
					runners[i][2]--;
				} else {
					runners[i][0] = STATE_NORMAL;
				}
			} else {
				// While the jump countdown runs, obstacles are not checked. The 8 frames carry the
				// runner 56 units, one more than a rock's fall window, so a jump clears a rock
				// only if it starts within about one step of the rock.
				if (runners[i][0] == STATE_FLY && runners[i][2] > 0) {
					runners[i][2]--;
				} else {
					runners[i][0] = checkObstacle(runners[i][1], i);
				}

				switch (runners[i][0]) {
				case STATE_NORMAL:
				case STATE_FLY:
					runners[i][1] += RUN_STEP;
					break;
				case STATE_FALL:
					// The fall frame itself plays the sound and sets 5 frames of stillness; it
					// does not advance the runner.
					BaseMIDlet.playSound();
					runners[i][2] = 5;
					break;
				case STATE_MUD:
					runners[i][1] += 3;
					break;
				}

				// wins persists across rounds and reaching WINS_NEEDED ends the match; only the first
				// runner past the line in a frame wins the round.
				if (phase == PHASE_RACE && runners[i][1] >= TRACK_LENGTH) {
					wins[i]++;

					if (wins[i] == WINS_NEEDED) {
						phase = PHASE_MATCH_END;
						stepCount = 0;
						heartY = TRACK_TOP - 6;
					} else {
						phase = PHASE_ROUND_END;
					}
				}
			}
		}
	}

	private int checkObstacle(int pos, int runner) {
		// Obstacles are scanned in order and the first match decides the state. A rock down in
		// both lanes has no case here and never fells anyone again.
		for (int i = 0; i < obstacles.length; i++) {
			switch (obstacles[i][1]) {
			case OBSTACLE_ROCK:
				// A rock fells a runner only while pos is 1 to 54 units past it. The new type
				// records who fell: the rock goes down in the left lane after runner 0 and in the
				// right lane after runner 1, then in both once the other follows, so nobody falls
				// twice on one rock.
				if (pos > obstacles[i][0] && pos - obstacles[i][0] < 55) {
					obstacles[i][1] = runner == 0 ? OBSTACLE_ROCK_DOWN_LEFT
							: OBSTACLE_ROCK_DOWN_RIGHT;
					return STATE_FALL;
				}
				break;
			case OBSTACLE_ROCK_DOWN_LEFT:
				if (pos > obstacles[i][0] && pos - obstacles[i][0] < 55
						&& runner == 1) {
					obstacles[i][1] = OBSTACLE_ROCK_DOWN_BOTH;
					return STATE_FALL;
				}
				break;
			case OBSTACLE_ROCK_DOWN_RIGHT:
				if (pos > obstacles[i][0] && pos - obstacles[i][0] < 55
						&& runner == 0) {
					obstacles[i][1] = OBSTACLE_ROCK_DOWN_BOTH;
					return STATE_FALL;
				}
				break;
			case OBSTACLE_MUD:
				// Mud never changes type, so it slows both runners over 99 units, about 33 frames
				// at 3 units each.
				if (pos > obstacles[i][0] && pos - obstacles[i][0] < 100) {
					return STATE_MUD;
				}
				break;
			}
		}

		return STATE_NORMAL;
	}
}
