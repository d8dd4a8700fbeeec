/*
 * A falling-ball game drawn on an MIDP Canvas. The constructor sizes a board from the smaller
 * screen side, tunes the Ball physics to the column count, loads the sprite sheets, and places the
 * clouds and the first platform row. startThread runs run, which about every 50 ms calls update
 * (only when not paused and shown) and then repaints. update moves a state machine from ready to
 * falling to dead to end, and endGame clears gameThread so the loop exits, then reports score and
 * level to the listener. Ball, platform, cloud-height and bonus positions are 8-bit fixed point
 * (pixels << 8), shifted back when drawn.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FreeFallCanvas extends Canvas implements CommandListener, Runnable {

	// Game states
	private static final byte S_READY = 1;		// Showing "Get ready"
	private static final byte S_FALLING = 2;	// Playing
	private static final byte S_RESETTING = 3;
	private static final byte S_WON = 5;
	private static final byte S_PAUSED = 6;
	private static final byte S_DEAD = 7;		// Showing "Game over"
	private static final byte S_END = 8;		// End game

	// Number of clouds
	private static final byte MAX_CLOUDS = 3;
	// Level
	private byte level = 1;

	// Listener notified when the game ends
	private MenuListener manager;

	// Game state
	private byte state = S_READY;
	/**
	 * Doubles as the loop's run flag: run keeps going only while its own thread equals this field,
	 * so endGame setting null stops the loop after its current iteration.
	 */
	private volatile Thread gameThread = null;
	private volatile boolean paused = false;
	private boolean started = false;

	/**
	 * The key code and flag are kept so update can replay the last key every tick while it is
	 * held, giving continuous acceleration until keyReleased clears holding.
	 */
	private int lastKeyCode;
	private boolean holding;

	private int tick = 0, score = 0;

	// Objects on screen
	private Ball ball = null;
	/**
	 * True once the ball has dropped into the gap of the current row; resetPlatforms sets it false
	 * again and clears jumpCount, which then counts ticks spent in the gap.
	 */
	private boolean platformed = true;
	private byte jumpCount = 0;

	/**
	 * Each strip is a vertical sheet of 16-pixel-tall frames; a frame is chosen by clipping to one
	 * cell and drawing the image shifted up by index * height.
	 */
	private Image platformStrip = null, numStrip = null, scoreStrip = null;
	private Image[] txtStrip = new Image[5];
	private Image[] cloudStrip = new Image[2];
	private Image[] bonusStrip = new Image[3];

	public static final Font PAUSE_FONT = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);

	// Clouds on screen
	private int[] cloudX = new int[MAX_CLOUDS];
	private int[] cloudY = new int[MAX_CLOUDS];
	private int[] cloudSpeed = new int[MAX_CLOUDS];

	// Platforms on screen
	private final static byte PL_MAX_COLS = 12;
	/**
	 * Frame index per column into platformStrip. The gap is -1, which draws the sheet 16 px below
	 * the row's 16 px clip, so nothing of it shows.
	 */
	private byte[] platformCols = new byte[PL_MAX_COLS];
	private int platformY;
	private byte gap = -1;
	private int platformSpeed;

	// Bonuses
	private int bonusX = 0, bonusY = 0;
	private byte bonusType = 0/* 0 = green; 1 = red; 2 = yellow */;
	private int bonusSpeed = 0, bonusSpeedX = 0, bonusAccel = 0;
	private byte bonusAnimFrame = 0;
	private boolean bonusActive = false;

	// Game board
	private int boardX, boardY, boardWidth, boardHeight;
	private byte boardCols = 0, boardRows = 0;

	/**
	 * Index into txtStrip for the current popup, -1 for none.
	 */
	private byte txtState = -1;
	private byte txtTick = 0;

	private int xleft, xright;

	private final static int SPEED_INC = 500;

	/* Tile frame types */
	private final static byte SPIKED = 3;

	private Command cPause, cResume;

	// Sets up the board, the ball and the images
	public FreeFallCanvas(MenuListener listener) {
		manager = listener;
		int tileSize = 16;
		int maxScreen = 0;

		RandomUtil.seed();

		if (getWidth() < getHeight()) {
			maxScreen = getWidth();
		} else {
			maxScreen = getHeight();
		}

		// Do not use more than this
		boardCols = (byte) (maxScreen / tileSize);
		if (boardCols > PL_MAX_COLS) {
			boardCols = PL_MAX_COLS;
		}
		boardRows = (byte) (boardCols - 1);

		boardWidth = boardCols * tileSize;
		boardHeight = boardRows * tileSize; // Height of playing board
		boardX = (getWidth() - boardWidth) / 2;
		boardY = getHeight() - boardHeight;

		RandomUtil.seed();

		// Initialize ball
		ball = new Ball();
		ball.frame = 0;
		ball.minFrame = 0;
		ball.maxFrame = 5;
		ball.mode = 5;
		ball.anchor = Graphics.LEFT | Graphics.TOP;

		// Any column count outside 7 to 10, smaller or larger, falls to the default, fastest
		// settings.
		switch (boardCols) {
			case 7:
			case 8:
				ball.maxVelX = 1000;
				ball.maxVelY = 1000;
				ball.friction = 50;
				ball.gravity = 1000;
				break;
			case 9:
			case 10:
				ball.maxVelX = 1500;
				ball.maxVelY = 1500;
				ball.friction = 75;
				ball.gravity = 1000;
				break;
			default:
				ball.maxVelX = 2000;
				ball.maxVelY = 2000;
				ball.friction = 100;
				ball.gravity = 1000;
				break;
		}

		ball.animating = true;
		ball.useStrip = true;
		ball.frameWidth = 10;
		ball.frameHeight = 22;

		// Set ball position
		ball.posX = (boardX + ((boardWidth) / 2)) << 8;
		ball.posY = boardY << 8;

		// Set up floor
		ball.floorY = ((boardY + boardHeight) - ball.frameHeight) << 8;

		try {
			ball.stripImage = Image.createImage("/FreeFall/Ball_Strip.png");
			platformStrip = Image.createImage("/FreeFall/Platform_Strip.png");
			numStrip = Image.createImage("/FreeFall/NumberFont.png");
			scoreStrip = Image.createImage("/FreeFall/t_Score.png");
			txtStrip[0] = Image.createImage("/FreeFall/t_GetReady.png");
			txtStrip[1] = Image.createImage("/FreeFall/t_GameOver.png");
			txtStrip[2] = Image.createImage("/FreeFall/t_BONUS.png");
			txtStrip[3] = Image.createImage("/FreeFall/t_SlowDown.png");
			txtStrip[4] = Image.createImage("/FreeFall/t_SpeedUp.png");
			cloudStrip[0] = Image.createImage("/FreeFall/Cloud_01.png");
			cloudStrip[1] = Image.createImage("/FreeFall/Cloud_03.png");
			bonusStrip[0] = Image.createImage("/FreeFall/bonus_green.png");
			bonusStrip[1] = Image.createImage("/FreeFall/bonus_red.png");
			bonusStrip[2] = Image.createImage("/FreeFall/bonus_yellow.png");
		} catch (Exception e) {
			e.printStackTrace();
		};

		// Initialize clouds outside of screen
		for (int i = 0; i < MAX_CLOUDS; i++) {
			// Clouds start at the screen bottom and rise as moveClouds subtracts their speed. x is
			// plain pixels from -15 to width+14. Speed is 250 up to level*350+249, i.e. about 1 to
			// 5 px per tick at level 1.
			cloudY[i] = getHeight() << 8;
			cloudX[i] = RandomUtil.nextInt(getWidth() + 30) - 15;
			cloudSpeed[i] = RandomUtil.nextInt(level * 350) + 250;
		}

		resetPlatforms();

		state = S_READY;

		tick = 0;

		cPause = new Command("Pause", Command.SCREEN, 1);
		cResume = new Command("Resume", Command.SCREEN, 1);
		addCommand(cPause);
		setCommandListener(this);
	}

	/**
	 * The whole board is painted first, then the state's sprites, then black panels over the areas
	 * above and below the board, which cover anything drawn past its edges, and last the score and
	 * level text in the top panel.
	 */
	public final void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());

		/* Light blue background */
		g.setColor(0x8888ff);
		g.fillRect(boardX, boardY, boardWidth, boardHeight);

		switch (state) {
			/* Ready to start the game */
			case S_READY:

				/* Don't draw outside the screen */
				g.setClip(0, 0, getWidth(), getHeight());

				/* Show the "Get ready" screen */
				g.drawImage(txtStrip[0], getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
				break;
			case S_FALLING: {
				/* Don't draw outside the board */
				g.setClip(boardX, boardY, boardWidth, boardHeight);

				/* Draw background objects */
				drawClouds(g);
				ball.draw(g);
				drawPlatforms(g);

				// Reset clip
				g.setClip(boardX, boardY, boardWidth, boardHeight);
				// Draw flickering lines at the ball after it dropped through the gap
				if (platformed && jumpCount > 6) {
					g.setColor(0xffffff);

					int x = ball.posX >> 8;
					int y = ball.posY >> 8;

					int y1 = y;
					int y2 = y - 3;

					if (tick % 2 == 0) {
						y1 = y - 3;
						y2 = y;
					}

					g.drawLine(x + 2, y1, x + 2, y1 - 5);
					g.drawLine(x + 4, y2, x + 4, y2 - 5);
					g.drawLine(x + 6, y1, x + 6, y1 - 5);
				}

				drawBonus(g);

				// Don't let ans of the drawn graphics go outside the board
				g.setClip(0, 0, getWidth(), getHeight());
				if (paused) {
					g.setFont(PAUSE_FONT);
					g.setColor(0x000000);
					// Each line is drawn twice, in black offset by one pixel and then in red, to
					// give it a shadow.
					g.drawString("P A U S E D", (getWidth() + 4) / 2, boardY + 1, Graphics.HCENTER | Graphics.TOP);
					g.drawString("0 = Continue", (getWidth() + 4) / 2, boardY + 21, Graphics.HCENTER | Graphics.TOP);
					g.drawString("1 = Quit", (getWidth() + 4) / 2, boardY + 41, Graphics.HCENTER | Graphics.TOP);
					g.setColor(0xff0000);
					g.drawString("P A U S E D", getWidth() / 2, boardY, Graphics.HCENTER | Graphics.TOP);
					g.drawString("0 = Continue", getWidth() / 2, boardY + 20, Graphics.HCENTER | Graphics.TOP);
					g.drawString("1 = Quit", getWidth() / 2, boardY + 40, Graphics.HCENTER | Graphics.TOP);
				} else {
					/* Draw popups */
					if (txtState != -1) {
						// The popup is hidden on every third paint so it blinks, and is cleared
						// after 41 paints; txtTick advances in paint, so its length follows the
						// repaint rate.
						if (txtTick % 3 != 0) {
							g.drawImage(txtStrip[txtState], getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
						}

						txtTick++;
						if (txtTick > 40) {
							txtTick = 0;
							txtState = -1;
						}
					}
				}

				break;
			}
			case S_DEAD:
				/* Don't draw outside the screen */
				g.setClip(0, 0, getWidth(), getHeight());

				/* Show the "game over" screen */
				g.drawImage(txtStrip[1], getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.TOP);

				break;
			default:
				break;
		}

		g.setClip(0, 0, getWidth(), getHeight());

		/* Black for the panels */
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), boardY - 1);
		g.fillRect(0, boardY + boardHeight + 1, getWidth(), getHeight() - boardY - boardHeight);

		/* Draw level and score counts */
		g.drawImage(scoreStrip, boardX, boardY - 14, Graphics.LEFT | Graphics.TOP);
		// Score uses eight digit cells after the "Score" label, level two cells near the right
		// edge, both 13 px tall glyphs.
		drawDigits(g, numStrip, 13, score, boardX + 35, boardY - 14, 8, false);
		drawDigits(g, numStrip, 13, level, getWidth() - 26, boardY - 14, 2, false);
	}

	/* Calculates the platform speed */
	private final int calcPlatformSpeed() {
		if (boardRows > 7) {
			return (-1 - level) << 8;
		} else {
			return (-1 - level) << (boardRows + 1);
		}
	}

	/**
	 * Puts a new row at the board's bottom edge. Each column is frame 1, or spiked with a chance
	 * of level in 20, then one random column becomes the gap and its neighbours take the edge
	 * frames 2 (left) and 0 (right). From level 20 every solid column is spiked.
	 */
	private final void resetPlatforms() {
		platformY = (boardY + boardHeight) << 8;
		platformSpeed = calcPlatformSpeed();
		gap = (byte) RandomUtil.nextInt(boardCols);

		try {
			for (int i = 0; i < boardCols; i++) {
				platformCols[i] = 1;

				if (level >= 1) {
					if (RandomUtil.nextInt(20) < level) {
						platformCols[i] = SPIKED;
					}
				}
			}

			platformCols[gap] = -1;
			if (gap > 0) {
				platformCols[gap - 1] = 2;
			}
			if (gap < boardCols - 1) {
				platformCols[gap + 1] = 0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		platformed = false;
		jumpCount = 0;
	}

	/* Draw the platforms on screen */
	private final void drawPlatforms(Graphics g) {
		/* Don't draw if the platform is outside the board */
		if ((platformY >> 8) <= (boardY + boardHeight)) {
			g.setClip(boardX, platformY >> 8, boardWidth, 16);

			/* Draw the platforms */
			for (int i = 0; i < boardCols; i++) {
				g.drawImage(platformStrip, boardX + (i * 16), (platformY >> 8) - (platformCols[i] * 16), Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/* Update the platforms */
	private final void movePlatforms() {
		platformY += platformSpeed;
	}
	private static final int BONUS_START_VEL = 0;

	/**
	 * Starts a random bonus at the board's bottom edge, at an x that keeps its 16 px sprite inside
	 * the board, rising 100 to 699 fixed-point units per tick (under 3 px).
	 */
	private final void spawnBonus() {
		bonusX = (boardX + RandomUtil.nextInt(boardWidth - 16)) << 8;
		bonusY = (boardY + boardHeight) << 8;

		bonusType = (byte) RandomUtil.nextInt(3);
		bonusSpeed = BONUS_START_VEL - (100 + RandomUtil.nextInt(600));
		bonusSpeedX = 0;
		bonusAccel = 0;

		bonusActive = true;
	}

	private final void drawBonus(Graphics g) {
		if (!bonusActive) {
			return;
		}

		g.setClip(bonusX >> 8, bonusY >> 8, 16, 16);

		// bonusAnimFrame runs 0 to 7 and is mirrored after 3, so the four sheet frames play
		// 0,1,2,3,3,2,1,0 as a ping-pong.
		if (bonusAnimFrame < 4) {
			g.drawImage(bonusStrip[bonusType], bonusX >> 8, (bonusY >> 8) - (bonusAnimFrame * 16), Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawImage(bonusStrip[bonusType], bonusX >> 8, (bonusY >> 8) - ((7 - bonusAnimFrame) * 16), Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * After a pickup bonusAccel is 300, so each tick the vertical speed grows by 300 and the
	 * horizontal speed grows by 300 in whichever direction it already has, flinging the sprite
	 * away faster and faster.
	 */
	private final void updateBonus() {
		bonusY += bonusSpeed;
		bonusX += bonusSpeedX;
		bonusAnimFrame++;

		if (bonusAnimFrame > 7) {
			bonusAnimFrame = 0;
		}

		if ((bonusY >> 8) < (boardY - 16)) {
			bonusActive = false;
		}

		if (bonusAccel != 0) {
			bonusSpeed += bonusAccel;
			bonusSpeedX += (bonusSpeedX < 0) ? -bonusAccel : bonusAccel;

		}
	}

	/* Draw the clouds */
	private final void drawClouds(Graphics g) {
		for (int i = 0; i < MAX_CLOUDS; i++) {
			g.drawImage(cloudStrip[i % 2], cloudX[i], cloudY[i] >> 8, Graphics.LEFT | Graphics.TOP);
		}
	}

	/* Update the clouds */
	private final void moveClouds() {
		for (int i = 0; i < MAX_CLOUDS; i++) {
			cloudY[i] -= cloudSpeed[i];

			// A cloud is recycled once it is 40 px above the top, with fresh x and speed for the
			// current level.
			if (cloudY[i] < -(40 << 8)) {
				cloudY[i] = getHeight() << 8;
				cloudX[i] = RandomUtil.nextInt(getWidth() + 30) - 15;
				cloudSpeed[i] = RandomUtil.nextInt(level * 350) + 250;
			}
		}
	}

	/**
	 * Called by the platform and by update every tick while a key is held. Game actions change
	 * horizontal speed by 500 units (about 2 px per tick); raw key 0 toggles pause only while
	 * falling, and key 1 quits only while paused.
	 */
	public final void keyPressed(int key) {
		lastKeyCode = key;
		int action = getGameAction(key);

		if (!paused) {
			holding = true;
		}

		switch (action) {
			case Canvas.UP:
			case Canvas.RIGHT:
				ball.velX += SPEED_INC;
				break;
			case Canvas.LEFT:
			case Canvas.DOWN:
				ball.velX -= SPEED_INC;
				break;
		}

		switch (key) {

			case KEY_NUM0: // Pause and unpause
				if (state == S_FALLING) {
					if (paused) {
						setPaused(false);
					} else {
						setPaused(true);
					}
				}

				break;
			case KEY_NUM1: // Quit
				if (paused) {
					endGame();
				}
				break;
		}
	}

	public final void keyReleased(int key) {
		holding = false;
	}

	/** Nada **/
	public final void keyRepeated(int key) {
	}

	/** Gets executed every game tick */
	public final void update() {
		// One game step. Nothing changes while paused, and tick counts every unpaused step in
		// every state.
		if (paused) {
			return;
		}

		tick++;

		switch (state) {
			case S_FALLING: {
				/* Increase the score */
				score += 15;

				/* Find player x pos */
				int xb = ball.posX >> 8;

				/* Gap x range */
				xleft = boardX + (gap * 16);
				// The gap column is 16 px wide, so a 10 px ball fits when its left x lies strictly
				// between xleft and xleft+6.
				xright = boardX + (gap * 16) + 16 - ball.frameWidth;

				/* Not on a platform; fell into the gap */
				if ((xb > xleft) && (xb < xright)) {
					// The ball counts as dropped once its bottom plus 5 px passes the row's top;
					// the floor then drops to 15 px above the board's bottom.
					if (((ball.posY >> 8) + ball.frameHeight + 5) > (platformY >> 8)) {
						platformed = true;
					}

					/* Prevent ball from going past the floor */
					if (platformed) {
						ball.floorY = (((boardY + boardHeight) - ball.frameHeight) - 15) << 8;
					}
				} else {
					if (platformed) {
						/* Keep the ball inside the gap while passing the platform */
						if (((ball.posY >> 8) - (platformY >> 8)) < 20) {
							if (xb <= xleft) {
								ball.posX = xleft << 8;
							}
							if (xb >= xright) {
								ball.posX = xright << 8;
							}
						}
					} else {
						/* Standing on the platform */
						ball.floorY = ((platformY >> 8) - ball.frameHeight + 8) << 8;

						if (ball.posY > ball.floorY) {
							ball.posY = ball.floorY;
							ball.velY = 0;
						}

						int platCol = (xb - boardX) / 16;
						// A spiked column takes 250 points every tick the ball stands on it, only
						// while the score would stay above zero.
						if (platformCols[platCol] == SPIKED) {
							if (score - 250 > 0) {
								score -= 250;
							}
						}

						// Near the gap's edges the ball gets a 100-unit push toward the gap.
						if (Math.abs(xleft - xb) < 5) {
							ball.velX += 100;
						}
						if (Math.abs(xright - xb + ball.frameWidth) < 5) {
							ball.velX -= 100;
						}
					}
				}


				if (platformed) {
					ball.mode = 2;
					jumpCount++;
				} else {
					ball.mode = 5;
				}

				/* Prevent ball from going out of bound on the left and right */
				if ((ball.posX >> 8) > ((boardX + boardWidth - ball.frameWidth) - 2)) {
					ball.posX = ((boardX + boardWidth - ball.frameWidth) - 2) << 8;
					ball.velX = 0;
				}
				if ((ball.posX >> 8) < (boardX + 2)) {
					ball.posX = (boardX + 2) << 8;
					ball.velX = 0;
				}

				// Clamps above run before the ball's own update, then the world moves.
				ball.update();
				moveClouds();
				movePlatforms();
				updateBonus();

				/* Check if touching a bonus */
				if (bonusActive && bonusAccel == 0) {
					if (ball.posX > bonusX && ball.posX < (bonusX + (5 << 10))) {
						if (ball.posY > (bonusY - (2 << 10)) && ball.posY < (bonusY + (5 << 10))) {
							switch (bonusType) {
								case 0:
									txtState = SPEED_UP;
									if (level < 10) {
										level++;
									}
									break;
								case 1:
									txtState = SLOW_DOWN;
									if (level > 1) {
										level--;
									}
									break;
								case 2:
									txtState = BONUS;
									score += 2500;
									break;
							}

							// The bonus is thrown toward the screen side it is on; adding 1000
							// turns its upward speed downward, so it leaves past the bottom.
							if ((bonusX >> 8) > (getWidth() / 2)) {
								bonusSpeedX = 1000;
							} else {
								bonusSpeedX = -1000;
							}
							bonusSpeed += 1000;
							bonusAccel = 300;
							platformSpeed = calcPlatformSpeed();
						}
					}
				}


				// Every 700 ticks, about 35 s at 20 steps per second, the level rises, here with
				// no cap.
				if (tick % 700 == 0) {
					txtState = SPEED_UP;
					level++;
					platformSpeed = calcPlatformSpeed();
				}

				// With no bonus on screen one spawns with chance 10 + 5*level percent per tick,
				// 15% at level 1.
				if (!bonusActive && RandomUtil.nextInt(100) < (10 + (5 * level))) {
					spawnBonus();
				} else {
					/* Bonus moved off screen */
					if (bonusY > ((getHeight() + 50) << 8)) {
						bonusActive = false;
					}
				}

				/* Reset platform location */
				if ((platformY >> 8) < (boardY - 16)) {
					resetPlatforms();
				}

				/* Ball pushed off the top of the board: game over */
				if ((ball.posY >> 8) < (boardY - 14)) {
					tick = 0;
					state = S_DEAD;
				}

				/* Keep moving at the same speed */
				if (holding) {
					keyPressed(lastKeyCode);
				}
				break;
			}
			case S_READY:
				// 41 steps of about 50 ms show "Get ready" for roughly two seconds; S_DEAD shows
				// "Game over" just as long.
				if (tick > 40) {
					state = S_FALLING;
				}
				break;
			case S_RESETTING:
				break;
			case S_WON:
				break;
			case S_PAUSED:
				break;
			case S_DEAD:
				if (tick > 40) {
					state = S_END;
				}
				break;
			case S_END:
				endGame();
				break;
		}
	}

	/**
	 * Each pass waits on this object for what remains of 50 ms, so passes take about 50 ms unless
	 * the work runs longer. An interrupt ends the loop.
	 */
	public final void run() {
		Thread currentThread = Thread.currentThread();

		try {
			while (currentThread == gameThread) {
				long timeBefore = System.currentTimeMillis();

				if (!paused && isShown()) {
					if (!started) {
						started = true;
					}
					update();
				}

				if (isShown()) {
					repaint();
					serviceRepaints();
				}

				/* Approximately 20 iterations per second */
				long timeAfter = System.currentTimeMillis();
				long timeDifference = timeAfter - timeBefore;
				if (timeDifference < 50) {
					synchronized (this) {
						this.wait(50 - timeDifference);
					}
				} else {
					Thread.yield();
				}
			}
		} catch (InterruptedException ie) {
		}
	}

	/** Starts the thread & with it, the game */
	public final synchronized void startThread() {
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Runs on the game thread from S_END or on the event thread from key 1 while paused; clearing
	 * gameThread ends the loop, and the listener gets the final score and level.
	 */
	public final synchronized void endGame() {
		gameThread = null;

		manager.onChoice(score, level, false);
	}
	private static final int BONUS = 2; // Show "bonus" image
	private static final int SLOW_DOWN = 3; // Show slow down image
	private static final int SPEED_UP = 4; // Show speed up image

	/**
	 * Splits num into count digits from high to low with powersOfTen. Leading zeros are skipped
	 * unless forceZeros is set, and the last digit is always drawn. Example: 345 with count 8
	 * gives 0,0,0,0,0,3,4,5, and drawing starts at cell 5, x + 5 * glyph width.
	 */
	public final void drawDigits(Graphics g, Image img, int digitHeight, int num, int x, int y, int count, boolean forceZeros) {
		int digit[] = new int[count];

		int left = 0;
		boolean show = false;

		if (img != null) {
			try {
				for (int i = 0; i < count; i++) {
					digit[i] = num / powersOfTen[count - i - 1];

					num -= digit[i] * powersOfTen[count - i - 1];

					if (forceZeros || show || (digit[i] != 0) || i == count - 1) {
						left = x + i * img.getWidth();

						g.setClip(left, y, img.getWidth(), digitHeight);
						g.drawImage(img, left, y - (digit[i] * digitHeight), Graphics.LEFT | Graphics.TOP);

						show = true;
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		}
	}
	private static int powersOfTen[] = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000};

	public final void commandAction(Command c, Displayable d) {
		if (c == cPause) {
			setPaused(true);
		} else if (c == cResume) {
			setPaused(false);
		}
	}

	/**
	 * Sets the flag and swaps Pause for Resume, or back, so only the matching command is offered.
	 */
	private final void setPaused(boolean paused) {
		if (paused) {
			this.paused = true;

			removeCommand(cPause);
			addCommand(cResume);
			setCommandListener(this);
		} else {
			this.paused = false;

			removeCommand(cResume);
			addCommand(cPause);
			setCommandListener(this);
		}
	}
}
