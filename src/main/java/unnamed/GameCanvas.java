/*
 * Runs the front-end screens. A loop thread calls updateFrame and then repaints every 100 ms, and
 * the int state picks both the tick logic and what paint draws. State 0 is the title, 1 drops the
 * logo in, 2 shows the menu with two bouncing balls, and 3 scrolls everything up before
 * handleSelection acts. State 4 is the too-small-screen notice, 5 the high scores, 6 a fading
 * message sequence that ends in exit, and 7 and 8 are text pages. Keys and commands move between
 * states through keyPressed, leaveMenu and commandAction, and each entry into state 1 calls
 * resetGame to place the logo, balls and platforms and rebuild the menu.
 */
package unnamed;

import FreeFall.FreeFall_Midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

    private FreeFall_Midlet midlet;
    public static final Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL , Font.STYLE_PLAIN , Font.SIZE_LARGE );
    public static final Font defaultFont = Font.getFont(Font.FACE_PROPORTIONAL , Font.STYLE_PLAIN , Font.SIZE_MEDIUM);
    public static final Font smallFont  = Font.getFont(Font.FACE_PROPORTIONAL , Font.STYLE_PLAIN , Font.SIZE_SMALL );
    private volatile Thread thread = null;
    private Menu menu;
    private Command exitCommand;
    private Command selectCommand;

    private int state = 0;

    /**
     * Index of the state-6 message now showing; once it passes 5, the sequence ends with Exit.
     */
    private int stepCount = 0;

    private boolean compactScreen = false;

    /**
     * Ticks since the current state began; each transition resets it. paint also uses it to pick
     * the streak set and to spread the fading copies of the message.
     */
    private int frameCounter = 0;

    /**
     * Menu item id, 1 to 6, stored by leaveMenu and acted on by handleSelection.
     */
    private int selectedAction = -1;

    private String messageText = "";

    /**
     * Gray level of the state-6 message. It starts at 0xFFFFFF and drops by 0x111111 per tick,
     * reaching 0 after 15 ticks.
     */
    private int fadeColor;

    private boolean fading = false;

    /**
     * Three sets of eight vertical streaks drawn above the logo; paint cycles through the sets
     * with frameCounter.
     */
    private int[][] lineX = new int[3][8];

    private int[][] lineOffset = new int[3][8];

    /**
     * Fixed-point, like scrollSpeed and scrollAccel.
     */
    private int logoY = 0;

    /**
     * Holds pixels for a moment inside resetGame and fixed-point units everywhere else, as does
     * platformBottom.
     */
    private int platformTop = 0;

    private int platformBottom = 0;

    private int leftPlatformX = 0;

    private int rightPlatformX = getWidth() - 16;

    private int scrollSpeed = 0;

    private int scrollAccel = 256;

    /**
     * When false, the logo stays put during the scroll-out and the following logo drop, so High
     * Scores and About keep it on screen.
     */
    private boolean autoScroll = true;

    private Image platformImage = null;

    private Image logoImage = null;

    private Image titleImage = null;

    private Image bonusImage = null;

    private Ball leftBall = null;

    private Ball rightBall = null;

    public GameCanvas(FreeFall_Midlet midlet, int initialGameState) {
        this.midlet = midlet;
        this.state = initialGameState;


        // Encryptor.random is used further down, so init runs first.
        Encryptor.init();

        if (getWidth() < 112 || getHeight() < 96) {
            state = 4;
        }

        // Compact screens get no left ball and no left platform; every use of leftBall checks it
        // for null.
        if ((getWidth() < 130) || (getHeight() < 128)) {
            compactScreen = true;
        }


        if (!compactScreen) {

            leftBall = new Ball();
            leftBall.frame = 0;
            leftBall.minFrame = 0;
            leftBall.maxFrame = 5;
            leftBall.mode = 0;
            leftBall.anchor = Graphics.TOP | Graphics.LEFT;

            // Gravity equals the velocity cap, so a falling ball reaches full speed, 2000 units or
            // about 7.8 px per tick, after a single tick.
            leftBall.maxVelX = 2000;
            leftBall.maxVelY = 2000;
            leftBall.friction = 50;
            leftBall.gravity = 2000;

            leftBall.animating = true;
            leftBall.useStrip = true;
            leftBall.frameWidth = 10;
            leftBall.frameHeight = 22;
        }

        rightBall = new Ball();
        rightBall.frame = 4;
        rightBall.minFrame = 0;
        rightBall.maxFrame = 5;
        rightBall.mode = 0;
        rightBall.anchor = Graphics.TOP | Graphics.LEFT;

        rightBall.maxVelX = 2000;
        rightBall.maxVelY = 2000;
        rightBall.friction = 50;
        rightBall.gravity = 2000;

        rightBall.animating = true;
        rightBall.useStrip = true;
        rightBall.frameWidth = 10;
        rightBall.frameHeight = 22;

        // A failing load stops the loads after it, and those fields stay null.
        try {

            if (leftBall != null) {
                leftBall.stripImage = Image.createImage("/FreeFall/Ball_Strip.png");
            }
            if (rightBall != null) {
                rightBall.stripImage = Image.createImage("/FreeFall/Ball_Strip.png");
            }

            titleImage = Image.createImage("/FreeFall/TitleScreen.png");

            platformImage = Image.createImage("/FreeFall/Platform_Strip.png");
            logoImage = Image.createImage("/FreeFall/Logo.png");

            Image bonusIcon = null;
            // Builds a 16x48 strip of three 16 px icons stacked green, red, yellow. paint picks
            // one icon through a clip.
            bonusImage = Image.createImage(16, 48);
            Graphics bonusGraphics = bonusImage.getGraphics();
            bonusIcon = Image.createImage("/FreeFall/bonus_green.png");
            bonusGraphics.drawImage(bonusIcon, 0, 0, Graphics.TOP | Graphics.LEFT);
            bonusIcon = Image.createImage("/FreeFall/bonus_red.png");
            bonusGraphics.drawImage(bonusIcon, 0, 16, Graphics.TOP | Graphics.LEFT);
            bonusIcon = Image.createImage("/FreeFall/bonus_yellow.png");
            bonusGraphics.drawImage(bonusIcon, 0, 32, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
            e.printStackTrace();
        }


        for (int set = 0; set < 3; set++) {
            for (int line = 0; line < 8; line++) {
                // On a 176 px wide screen the streaks sit at x 43, 55, and so on up to 127.
                lineX[set][line] = (getWidth() / 2) - 45 + (line * 12);
                lineOffset[set][line] = 2 + Encryptor.random(7);
            }
        }

        exitCommand = new Command("Exit", Command.EXIT, 2);
        selectCommand = new Command("Select", Command.OK, 1);
        addCommand(exitCommand);
        addCommand(selectCommand);
        setCommandListener(this);

        // Only states 1 and 2 do anything in resetGame.
        resetGame();
    }

    public final void resetGame() {

        // Case 1 deliberately has no break: it places the scene and then falls into case 2 to
        // build the menu.
        switch (state) {
            case 1:
                if (autoScroll) {
                    if (compactScreen) {
                        // The logo starts above the top edge. The drop in updateFrame brings it
                        // down 49 px, to y 4 on compact screens and y 14 otherwise.
                        logoY = -45 << 8;
                    } else {
                        logoY = -35 << 8;
                    }
                }
                scrollSpeed = 10 << 8;
                platformTop = (getHeight() / 2) - 17;
                platformBottom = (getHeight() / 2) + 15;
                if (leftBall != null) {
                    leftBall.posX = 20 << 8;
                    leftBall.posY = -25 << 8;
                    // floorY is computed from the pixel value before the conversion below. On a
                    // 160 px tall screen platformTop is 63, so floorY is 16128 - 3450 = 12678,
                    // about 49.5 px.
                    leftBall.floorY = (platformTop << 8) - 3450;
                    leftBall.velX = 0;
                }
                rightBall.posX = ((getWidth() - 28) << 8);
                rightBall.posY = -25 << 8;
                rightBall.floorY = (platformBottom << 8) - 3450;
                rightBall.velX = 0;
                // From here on, the platform edges are fixed-point for paint and updateFrame.
                platformTop = platformTop << 8;
                platformBottom = platformBottom << 8;
                leftPlatformX = 0;
                rightPlatformX = getWidth() - 16;
            case 2:
                showMenu(state);
                break;
            default:
                break;
        }
    }

    public final void showMenu(int kind) {

       // Built once and kept until stop clears it; later calls only reset and refill it.
       if (menu == null){
          if (compactScreen) {
             int menuY = getHeight() - 40;
             menu =
                new Menu(getWidth() / 4,
                   menuY,
                   30, 30,
                   20,
                   true);
             menu.wrap = false;
             menu.centered = false;
             menu.visible = true;
             menu.enabled = true;
          } else {
             int menuY = getHeight() - 55;
             menu =
                new Menu(20,
                   menuY,
                   getWidth() - 40, 40,
                   20,
                   true);
             menu.wrap = false;
             menu.centered = false;
             menu.visible = true;
             menu.enabled = true;
          }
       }

       menu.reset();

       switch (kind) {
          case 1:
          case 2:
             // These ids must match the cases in handleSelection and leaveMenu's check for 4 as
             // Exit.
             menu.addItem("Start", 1);
             menu.addItem("High Scores", 2);
             menu.addItem("arcade.example", 3);
             menu.addItem("Exit", 4);
             menu.addItem("About", 5);
             menu.addItem("Instructions", 6);
             menu.color = 0x3B75A3;
             menu.selected = 0;
             menu.setLayout(0);
             break;
       }
       // Reinstalls the listener that leaveMenu removes.
       setCommandListener(this);
    }

    public final void paint(Graphics g) {

        // Black behind the title, sky blue on every other screen.
        g.setColor(state == 0 ? 0 : 0x7BB5E3);
        g.fillRect(0, 0, getWidth(), getHeight());


        if (state == 0) {
            if (titleImage != null) {
                int titleY = (getHeight() - titleImage.getHeight()) / 2;
                if (getHeight() < 128) {
                    titleY -= 5;
                }
                g.drawImage(titleImage, getWidth() / 2, titleY, Graphics.TOP | Graphics.HCENTER);
            }
            return;
        }



        if (state != 4) {
            g.setColor(0x9BD5F3);
            for (int line = 0; line < 8; line++) {
                // Each paint picks a new random length for every streak, so they flicker from
                // frame to frame.
                g.drawLine(lineX[frameCounter % 3][line],
                        (logoY >> 8) - lineOffset[frameCounter % 3][line],
                        lineX[frameCounter % 3][line],
                        (logoY >> 8) - 1 + Encryptor.random(15) + lineOffset[frameCounter % 3][line]);
            }




            if (logoImage != null) {
                g.drawImage(logoImage, getWidth() / 2, logoY >> 8, Graphics.TOP | Graphics.HCENTER);
            }
        }



        // On compact screens the footer text appears only in states 1 to 4; on larger screens it
        // appears in every state except the title.
        if (!compactScreen
                || state == 1
                || state == 3
                || state == 2
                || state == 4) {
            g.setColor(0x50);
            g.drawString("© arcade.example ", getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        }




        switch (state) {
            case 1:
            case 2:
            case 3:



                if (menu != null) {







                    // The menu is drawn only in state 2, so it disappears the moment the
                    // scroll-out starts.
                    if (state == 2) {




                        menu.draw(g);
                    }
                }



                if (leftBall != null) {

                    leftBall.draw(g);
                }



                if (rightBall != null) {

                    rightBall.draw(g);
                }



                // The platforms are drawn after the balls so they cover them. Each draw shifts the
                // strip so that a different 16 px row shows through the 32x16 clip.
                if (platformImage != null) {
                    if (!compactScreen) {
                        g.setClip(0, platformTop >> 8, 32, 16);
                        g.drawImage(platformImage, leftPlatformX, (platformTop >> 8) - 16, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(platformImage, leftPlatformX + 16, (platformTop >> 8) - 32, Graphics.TOP | Graphics.LEFT);
                    }

                    g.setClip(getWidth() - 32, platformBottom >> 8, 32, 16);
                    g.drawImage(platformImage, rightPlatformX, (platformBottom >> 8) - 16, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(platformImage, rightPlatformX - 16, platformBottom >> 8, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 5:
                {
                    int startY;

                    if (compactScreen) {
                        startY = 42;
                    } else {
                        startY = 50;
                    }

                    g.setFont(defaultFont);
                    TextUtil.drawOutlinedString(g, "High Scores", getWidth() / 2, startY, 0xAA, 0, 2);

                    startY += 20;
                    g.setFont(compactScreen ? smallFont : defaultFont);

                    // Rows are 12 px apart. The rank is right-aligned at the left margin and the
                    // score at the right margin, with style 2 giving a one-pixel shadow.
                    for (int index = 0; index < midlet.scores.count; index++) {
                        ScoreTable.Entry entry = (ScoreTable.Entry) midlet.scores.entries.elementAt(index);

                        if (entry != null) {
                            TextUtil.drawOutlinedString(g, (index + 1) + ":",
                                    compactScreen ? 10 : 25,
                                    startY + (index * 12),
                                    0xff0000,
                                    0,
                                    2,
                                    Graphics.TOP | Graphics.RIGHT);
                            TextUtil.drawOutlinedString(g, entry.score + "",
                                    getWidth() - (compactScreen ? 2 : 25),
                                    startY + (index * 12),
                                    0xff0000,
                                    0,
                                    2,
                                    Graphics.TOP | Graphics.RIGHT);
                        }
                    }
                }
                break;
            case 7:
                g.setFont(smallFont);
                g.setColor(0);
                g.drawString("Version: " + midlet.version, 5, 50, Graphics.TOP | Graphics.LEFT);
                g.drawString("Coded By: Alex Sample", 5, 65, Graphics.TOP | Graphics.LEFT);
                g.drawString("arcade.example", getWidth() / 2, 80, Graphics.TOP | Graphics.HCENTER);
                break;
            case 8:
                g.setFont(smallFont);
                g.setColor(0);

                if (compactScreen) {
                    g.setFont(defaultFont);
                    g.drawString("Instructions", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
                    g.setFont(smallFont);
                    g.drawString("Guide the ball down through", 5, 15, Graphics.TOP | Graphics.LEFT);
                    g.drawString("the platform holes, avoiding", 5, 25, Graphics.TOP | Graphics.LEFT);
                    g.drawString("spikes in the platforms.", 5, 35, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 49, getWidth(), 55);

                    g.setColor(0xAA00);
                    g.drawString("Green Stars = Speed up", 18, 52, Graphics.TOP | Graphics.LEFT);

                    g.setColor(0xAA0000);
                    g.drawString("Red Stars = Slow down", 18, 67, Graphics.TOP | Graphics.LEFT);

                    g.setColor(0xAAAA00);
                    g.drawString("Yellow Stars = Bonus", 18, 82, Graphics.TOP | Graphics.LEFT);

                    // The y offsets select one icon from the 16x48 strip: with the clip at 64 and
                    // the strip drawn at 48, rows 16 to 31, the red icon, show.
                    g.setClip(2, 49, 16, 16);
                    g.drawImage(bonusImage, 2, 49, Graphics.TOP | Graphics.LEFT);
                    g.setClip(2, 64, 16, 16);
                    g.drawImage(bonusImage, 2, 48, Graphics.TOP | Graphics.LEFT);
                    g.setClip(2, 79, 16, 16);
                    g.drawImage(bonusImage, 2, 47, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setFont(largeFont);
                    g.drawString("Instructions", getWidth() / 2, 5, Graphics.TOP | Graphics.HCENTER);
                    g.setFont(smallFont);
                    g.drawString("Guide the ball down through the", 5, 28, Graphics.TOP | Graphics.LEFT);
                    g.drawString("platform holes, avoiding any", 5, 43, Graphics.TOP | Graphics.LEFT);
                    g.drawString("spikes in the platforms.", 5, 58, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 80, getWidth(), 55);

                    g.setColor(0xAA00);
                    g.drawString("Green Stars = Speed up", 45, 85, Graphics.TOP | Graphics.LEFT);

                    g.setColor(0xAA0000);
                    g.drawString("Red Stars = Slow down", 45, 100, Graphics.TOP | Graphics.LEFT);

                    g.setColor(0xAAAA00);
                    g.drawString("Yellow Stars = Bonus", 45, 115, Graphics.TOP | Graphics.LEFT);

                    g.setClip(2, 85, 16, 16);
                    g.drawImage(bonusImage, 2, 85, Graphics.TOP | Graphics.LEFT);
                    g.setClip(2, 100, 16, 16);
                    g.drawImage(bonusImage, 2, 84, Graphics.TOP | Graphics.LEFT);
                    g.setClip(2, 115, 16, 16);
                    g.drawImage(bonusImage, 2, 83, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 4:
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(0);
                g.drawString("Sorry! This game needs a", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
                g.drawString("screen size of at least", getWidth() / 2, 15, Graphics.TOP | Graphics.HCENTER);
                g.drawString("112 x 96", getWidth() / 2, 30, Graphics.TOP | Graphics.HCENTER);
                break;
            case 6:
                if (fading) {
                    // The first fading tick fills white, and every later one fills black.
                    g.setColor(fadeColor == 0xFFFFFF ? 0xFFFFFF : 0x0);
                    g.fillRect(0, 0, getWidth(), getHeight());

                    if (fadeColor > 0) {
                        g.setFont(largeFont);
                        g.setColor(fadeColor);
                        g.drawString(messageText, getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
                        // True while fadeColor is at least 0x333333. The two dimmer copies drift
                        // apart horizontally by one pixel per tick.
                        if (fadeColor - 0x222222 > 0) {
                            g.setFont(defaultFont);
                            g.setColor(fadeColor - 0x222222);
                            g.drawString(messageText, getWidth() / 2 - frameCounter, getHeight() / 2 - 20, Graphics.TOP | Graphics.HCENTER);
                            g.drawString(messageText, getWidth() / 2 + frameCounter, getHeight() / 2 + 20, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                } else {

                    // Between messages, one black frame is drawn.
                    g.setColor(0);
                    g.fillRect(0, 0, getWidth(), getHeight());
                }
                break;
        }
    }

    public final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);



        // Any key skips the title. The same press then reaches the menu handling below, where
        // leaveMenu ignores it because state is now 1.
        if (state == 0) {
            state = 1;
            frameCounter = 0;
            resetGame();
        }

        if (menu != null) {
            if (action == Canvas.UP) {
                menu.moveUp();
            } else if (action == Canvas.DOWN) {
                menu.moveDown();
            } else if (action == Canvas.FIRE || action == Canvas.LEFT || action == Canvas.RIGHT) {
                leaveMenu();
            }
        }

        // Any key leaves state 4 by exiting, and leaves 5, 7 or 8 by replaying the logo drop.
        switch (state) {
            case 4:
                midlet.exitGame();
                break;
            case 5:
            case 7:
            case 8:
                state = 1;
                frameCounter = 0;
                resetGame();
                break;
        }
    }

    private final void handleSelection() {
        // Ids 1, 3 and 4 hand control to the midlet; 2, 5 and 6 switch to a screen state drawn by
        // paint.
        switch (selectedAction) {
            case 1:
                midlet.startGame();
                break;
            case 2:
                state = 5;
                break;
            case 3:
                midlet.openWebsite();
                break;
            case 4:
                midlet.exitGame();
                break;
            case 5:
                state = 7;
                break;
            case 6:
                state = 8;
                break;
        }
    }

    private final void leaveMenu() {
        if (state == 2) {
            // With the listener removed, Select and Exit are ignored until showMenu reinstalls it.
            setCommandListener(null);
            if (menu != null) {
                selectedAction = menu.getSelected();
            } else {
                selectedAction = 4;
            }
            if (selectedAction != 4) {
                state = 3;
                // Selection 4 never reaches this branch. High Scores and About turn autoScroll off
                // so the logo stays.
                if (selectedAction == 1 || selectedAction == 3 || selectedAction == 4 || selectedAction == 6) {
                    autoScroll = true;
                } else {
                    autoScroll = false;
                }
                frameCounter = 0;
                if (leftBall != null) {
                    // The balls are kicked apart sideways and their floor is moved 30 px below the
                    // screen, so they fall out of view while the frames count down.
                    leftBall.velX = leftBall.velX + 1000;
                    leftBall.mode = 2;
                    leftBall.floorY = (getHeight() + 30) << 8;
                }
                if (rightBall != null) {
                    rightBall.velX = rightBall.velX - 1500;
                    rightBall.mode = 2;
                    rightBall.floorY = (getHeight() + 30) << 8;
                }
            } else {
                state = 6;
                stepCount = 0;
                frameCounter = 0;
                fading = false;
            }
        }
    }

    public void keyReleased(int keyCode) {
    }

    public void keyRepeated(int keyCode) {
    }

    private final void updateFrame() {
        frameCounter++;

        switch (state) {
            case 0:
                // At 100 ms per tick the title stays for about 5 seconds unless a key is pressed.
                if (frameCounter > 50) {
                    state = 1;
                    frameCounter = 0;
                    resetGame();
                }
                break;
            case 1:
                if (autoScroll) {
                    logoY += scrollSpeed;
                }
                // The speed drops by scrollAccel each tick and holds at scrollAccel once it would
                // go negative. Starting at 2560, the logo moves 2560 + 2304 + ... + 1024 =
                // 12544 units (49 px) over 7 ticks. It ends at y 14, or y 4 on compact screens.
                scrollSpeed -= scrollAccel;
                if (scrollSpeed < 0) {
                    scrollSpeed = scrollAccel;
                }
                // The drop lasts 7 ticks and leaves scrollSpeed at 768.
                if (frameCounter > 6) {
                    state = 2;
                }
                break;
            case 2:
                if (menu != null) {
                    menu.update();
                }
                if (leftBall != null) {
                    leftBall.update();
                    // Once a ball is within 1000 units (about 4 px) of its floor, it switches to
                    // back-and-forth animation.
                    if (leftBall.posY > leftBall.floorY - 1000) {
                        leftBall.mode = 5;
                    }
                }
                if (rightBall != null) {
                    rightBall.update();
                    if (rightBall.posY > rightBall.floorY - 1000) {
                        rightBall.mode = 5;
                    }
                }
                break;
            case 3:
                // Logo and platforms scroll up, accelerating by scrollAccel each tick.
                if (autoScroll) {
                    logoY -= scrollSpeed;
                }
                platformTop -= scrollSpeed;
                platformBottom -= scrollSpeed;
                // Coming from the menu at 768, the 21 ticks up to handleSelection use speeds 768
                // to 5888, moving 69888 units or 273 px.
                scrollSpeed += scrollAccel;
                if (leftBall != null) {
                    leftBall.update();
                }
                if (rightBall != null) {
                    rightBall.update();
                }
                // frameCounter is reset to 0 when the scroll-out starts, so handleSelection runs
                // once the scroll-out has lasted more than 20 ticks.
                if (frameCounter > 20) {
                    handleSelection();
                }
                break;
            case 5:
            case 7:
            case 8:
                break;
            case 6:
                if (!fading) {
                    stepCount++;
                    // Each step shows one message for a 15-tick fade plus the tick that sets it
                    // up.
                    switch (stepCount) {
                        case 1:
                            messageText = "Get More";
                            break;
                        case 2:
                            messageText = "Great";
                            break;
                        case 3:
                            messageText = "Games";
                            break;
                        case 4:
                            messageText = "at";
                            break;
                        case 5:
                            messageText = "A R C A D E . e x a m p l e";
                            break;
                        default:
                            // After the fifth message, the sequence exits through the same path as
                            // the Exit menu item.
                            selectedAction = 4;
                            handleSelection();
                            break;
                    }
                    fadeColor = 0xFFFFFF;
                    frameCounter = 0;
                    fading = true;
                } else {
                    fadeColor = fadeColor - 0x111111;
                    if (fadeColor <= 0) {
                        fading = false;
                    }
                }
                break;
        }
    }

    /**
     * Each tick has a 100 ms budget: it waits for the remainder, or yields if the tick overran.
     * The loop ends once the thread field no longer refers to this thread. wait releases the lock
     * so start and stop can run.
     */
    public void run() {
        Thread currentThread = Thread.currentThread();
        try {
            while (currentThread == thread) {
                long time = System.currentTimeMillis();

                updateFrame();

                // Painting is skipped while hidden. serviceRepaints waits for the paint to finish,
                // so it counts toward the 100 ms budget.
                if (isShown()) {
                    repaint();
                    serviceRepaints();
                }

                time = System.currentTimeMillis() - time;

                if (time < 100L) {
                    synchronized (this) {
                        wait(100L - time);
                    }
                } else {
                    Thread.yield();
                }
            }
        } catch (InterruptedException error) {
        }
    }

    /**
     * Any earlier thread exits at its next loop check, because thread now refers to the new one.
     */
    public synchronized void start() {
        thread = new Thread(this);
        thread.start();
        setCommandListener(this);
    }

    public synchronized void stop() {
        // run exits at its next loop check. Clearing menu makes showMenu build a fresh one later.
        thread = null;
        menu = null;
        setCommandListener(null);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            // Exit jumps straight to the closing message sequence from any state. Select behaves
            // like FIRE and only acts in state 2.
            state = 6;
        } else if (command == selectCommand) {
            leaveMenu();
        }
    }
}
