/*
 * Runs a menu-driven high score settings screen on a MIDP canvas where the player can view or
 * re-enter a numeric user number and code, read an information page, upload a score, or return to
 * the listener. The integer state field decides both what paint draws and how keyPressed reacts.
 * Key presses only change fields, and the loop thread started by begin calls update and repaint
 * about ten times a second so each change appears. Upload builds a request from the service id and
 * key given to the constructor plus the score, level, version and extra text given to begin. It
 * sends the request on a separate thread and turns the reply into state 5, 6 or 7.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HighScoreCanvas extends Canvas implements Runnable
{

    //~ Static/instance variables ............................................................................................................................................................

    private MenuListener midlet = null;
    /**
     * Built in each branch of the constructor's layout switch, so it is set for the whole life of
     * the canvas.
     */
    private Menu menu;

    /**
     * Drawn top-centred over the background before any text; a null logo is simply skipped.
     */
    private Image logo = null;

    /**
     * Used for all text unless layoutMode is 2, which switches to mediumFont.
     */
    private static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private static final Font mediumFont =
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /** The Thread that is running this main screen. */
    private volatile Thread thread = null;

    // 0 menu, 1 view, 2 change, 3 upload, 4 info, 5 uploaded, 6 error, 7 timeout
    private int state = 0;

    /**
     * 0 for screens no larger than 96x65, 2 when both sides exceed 128, 1 otherwise; it picks the
     * fonts, how sentences are wrapped and the menu geometry.
     */
    private int layoutMode = 0;

    /**
     * In state 2, 0 sends digits to userName and 1 sends them to code; paint also uses it to draw
     * the active line in white and the other in grey.
     */
    private int inputPhase = 0;

    /**
     * Parsed with Integer.valueOf during upload, so it must hold decimal digits only; keypad entry
     * only ever appends digits.
     */
    public String userName = "";

    public String code = "";

    /**
     * Sent as the first argument of every upload request, with serviceKey as the second.
     */
    private String serviceId = "";

    private String serviceKey = "";

    /**
     * Set by begin and sent unchanged during upload, together with level, extraInfo and
     * versionTag; all four stay empty until begin runs.
     */
    private String score = "";

    private String level = "";

    private String extraInfo = "";

    private String versionTag = "";

    /**
     * Together with yBounds these hold the full-screen corners in order top-left, top-right,
     * bottom-right, bottom-left, not the capped layout area.
     */
    private int[] xBounds = { 0, 0, 0, 0 };
    private int[] yBounds = { 0, 0, 0, 0 };

    /**
     * Evaluated during field initialisation, before the constructor body, from the canvas width at
     * that moment.
     */
    private int centerX = (getWidth() / 2);
    /**
     * lineY is reset to firstLineY at the start of every paint and moves down by lineSpacing for
     * each wrapped text line.
     */
    private int firstLineY, lineY, lineSpacing;
    private int infoY, infoX;
    private int layoutWidth, layoutHeight;
    /**
     * Written by the upload thread: either the server reply or a text naming the exception class.
     */
    private String result;

    //~ Constructors .........................................................................................................................................................

    /**
     * Construct the high score settings canvas.
     *
     * @param listener
     *                 receives the cancel event
     * @param name
     *                 the user number
     * @param code
     *                 the user code
     * @param sId
     *                 the service id
     * @param sKey
     *                 the service key
     * @param logo
     *                 the logo image, may be null
     */
    public HighScoreCanvas(MenuListener listener, String name, String code, String sId, String sKey,
        Image logo)
    {
        midlet = listener;
        this.logo = logo;
        userName = name;
        this.code = code;
        serviceId = sId;
        serviceKey = sKey;

        //check whether medium font will fit
        if ((getWidth() > 128) && (getHeight() > 128))
        {
            // Example: a 176x208 screen passes both tests and gets mode 2, while a 128x160 screen
            // fails the width test and, being wider than 96, ends in mode 1.
            layoutMode = 2;
        }
        else if ((getWidth() <= 96) && (getHeight() <= 65))
        {
            // Both limits must hold, so a 96x80 screen gets mode 1, not 0.
            layoutMode = 0;
        }
        else
        {
            layoutMode = 1;
        }

        //define the various widths and positions based on 
        //the layout mode
        switch (layoutMode)
        {
        case 2:

            // The layout area is capped at 176x208; on a 240x320 screen the menu gets x 240/2-70 =
            // 50, y 208-100 = 108 and width argument 176-36 = 140.
            layoutWidth = ((getWidth() > 176) ? 176 : getWidth());
            layoutHeight = ((getHeight() > 208) ? 208 : getHeight());
            menu =
                new Menu((getWidth() / 2) - 70,
                    layoutHeight - 100, layoutWidth - 36, 50, 30, false);

            menu.largeStyle = true;
            firstLineY = 50;
            lineY = firstLineY;
            lineSpacing = 14;
            // Fixed position of the User and Code lines; in every mode they start 48 pixels left
            // of the centre.
            infoY = 95;
            infoX = centerX - 48;

            break;

        case 1:

            // Example: on a 128x160 screen the area is capped to 128x128 and the menu is placed at
            // x 0, y 128-49 = 79.
            layoutWidth = ((getWidth() > 128) ? 128 : getWidth());
            layoutHeight = ((getHeight() > 128) ? 128 : getHeight());
            menu =
                new Menu((getWidth() / 2) - 64,
                    layoutHeight - 49, layoutWidth, 50, 30, false);

            menu.largeStyle = true;
            firstLineY = 38;
            lineY = firstLineY;
            lineSpacing = 10;
            infoY = 75;
            infoX = centerX - 48;

            break;

        default:

            // Example: on a 96x65 screen the menu is placed at x 0, y 65-50 = 15.
            layoutWidth = ((getWidth() > 96) ? 96 : getWidth());
            layoutHeight = ((getHeight() > 65) ? 65 : getHeight());
            menu =
                new Menu((getWidth() / 2) - 48, layoutHeight - 50, layoutWidth, 50,
                    40, false);

            menu.largeStyle = false;
            firstLineY = 2;
            lineY = firstLineY;
            lineSpacing = 10;
            infoY = 43;
            infoX = centerX - 48;

            break;
        }

        // The numbers given here are the values keyPressed compares against menu.getSelected().
        menu.addItem("View", 1);
        menu.addItem("Change", 2);
        menu.addItem("Upload", 3);
        menu.addItem("Information", 4);
        menu.addItem("Return", 5);
        menu.keyMask = 16512;
        menu.orientation = 0;
        menu.selectMode = 0;
        menu.setSelected(0);

        //set the boundaries to the screen edges
        xBounds[0] = 0;
        // Uses the real screen size, so on large screens the bounds reach beyond the capped layout
        // area.
        xBounds[1] = getWidth();
        xBounds[2] = xBounds[1];
        xBounds[3] = 0;
        yBounds[0] = 0;
        yBounds[1] = 0;
        yBounds[2] = getHeight();
        yBounds[3] = getHeight();

    }

    //~ Methods ..............................................................................................................................................................

    /**
     * Paint the object.
     * @param g
     *                 g object to draw in
     */
    public final void paint(Graphics g)
    {

        // Paint the drawing with background color

        if (layoutMode == 2)
        {
            // The background fill is the same colour in both branches.
            g.setColor(0x4989ff);
        }
        else
        {
            g.setColor(0x4989ff);
        }

        g.fillRect(0, 0, getWidth(), getHeight());

        //draw logo 
        if (logo != null)
        {
            g.drawImage(logo, centerX, 0, Graphics.TOP | Graphics.HCENTER);
        }

        // y start position
        lineY = firstLineY;

        if (layoutMode == 2)
        {
            g.setFont(mediumFont);
        }
        else
        {
            g.setFont(smallFont);
        }

        // Each state draws its own fixed text; the smaller layouts split the same sentences over
        // more lines, each one lineSpacing lower.
        switch (state)
        {
        case 0:
            menu.paint(g);

            break;

        case 1:
            g.setColor(0x000000);

            if (layoutMode == 2)
            {
                g.drawString("These are your current", centerX, lineY, Graphics.TOP
                    | Graphics.HCENTER);

                lineY += lineSpacing;
                g.drawString("arcade.example settings", centerX, lineY, Graphics.TOP | Graphics.HCENTER);
            }
            else
            {
                g.drawString("These are your", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

                lineY += lineSpacing;
                g.drawString("current arcade.example", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

                lineY += lineSpacing;
                g.drawString("settings", centerX, lineY, Graphics.TOP | Graphics.HCENTER);
            }

            g.setColor(0xffffff);
            // The values are drawn at the fixed infoY position, not below the last heading line,
            // so headings and values never shift each other.
            g.drawString("User: " + userName, infoX, infoY, Graphics.TOP | Graphics.LEFT);
            g.drawString("Code: " + code, infoX, infoY + lineSpacing, Graphics.TOP | Graphics.LEFT);

            break;

        case 2:
            g.setColor(0x000000);

            if (layoutMode == 2)
            {
                g.drawString("Use the number keys", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

                lineY += lineSpacing;
                g.drawString("to enter, * to confirm", centerX, lineY, Graphics.TOP
                    | Graphics.HCENTER);
            }
            else
            {
                g.drawString("Use the number", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

                lineY += lineSpacing;
                g.drawString("keys to enter", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

                lineY += lineSpacing;
                g.drawString("* to confirm", centerX, lineY, Graphics.TOP | Graphics.HCENTER);
            }

            // The line being typed is drawn white and the other grey, which shows whether digits
            // go to the user number or the code.
            if (inputPhase == 0)
            {
                g.setColor(0xffffff);
            }
            else
            {
                g.setColor(0xbbbbbb);
            }

            g.drawString("User: " + userName, infoX, infoY, Graphics.TOP | Graphics.LEFT);

            if (inputPhase == 1)
            {
                g.setColor(0xffffff);
            }
            else
            {
                g.setColor(0xbbbbbb);
            }

            g.drawString("Code: " + code, infoX, infoY + lineSpacing, Graphics.TOP | Graphics.LEFT);

            break;

        case 3:
            g.setColor(0xf0f0f0);
            // Starts two line heights lower than the other screens; in mode 2 the first line sits
            // at 50 + 28 = 78.
            lineY += (lineSpacing * 2);
            g.drawString("Communicating", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

            lineY += lineSpacing;
            g.drawString("with arcade.example", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

            break;

        case 4:
            g.setColor(0x000000);

            if (layoutMode == 2)
            {
                g.drawString("For more info on our", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

                lineY += lineSpacing;
                g.drawString("online high score system", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

                lineY += lineSpacing;
                g.drawString("visit:", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

                lineY += lineSpacing;
                g.drawString("http://arcade.example/highscore", centerX, lineY, Graphics.TOP
                    | Graphics.HCENTER);
            }
            else
            {
                g.drawString("For more info on", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

                lineY += lineSpacing;
                g.drawString("our online high", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

                lineY += lineSpacing;
                g.drawString("score system visit", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

                lineY += lineSpacing;
                g.drawString("http://arcade.example", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

                lineY += lineSpacing;
                g.drawString("/highscore", centerX, lineY, Graphics.TOP | Graphics.HCENTER);
            }

            break;

        case 5:
            g.setColor(0xf0f0f0);
            lineY += (lineSpacing * 2);
            g.drawString("Your highest score", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

            lineY += lineSpacing;
            g.drawString("has been uploaded!", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

            break;

        case 6:
            g.setColor(0xf0f0f0);

            if (layoutMode == 2)
            {
                g.drawString("There has been an error", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

                lineY += lineSpacing;
                g.drawString("while uploading your", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

                lineY += lineSpacing;
                g.drawString("score.", centerX, lineY, Graphics.TOP | Graphics.HCENTER);
            }
            else
            {
                g.drawString("There has been", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

                lineY += lineSpacing;
                g.drawString("an error while", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

                lineY += lineSpacing;
                g.drawString("uploading your", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

                lineY += lineSpacing;
                g.drawString("score.", centerX, lineY, Graphics.TOP | Graphics.HCENTER);
            }

            break;

        case 7:
            g.setColor(0xf0f0f0);
            // Unlike the other messages this one is not wrapped per layout mode and starts at
            // firstLineY.
            g.drawString("A timeout occurred", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

            lineY += lineSpacing;
            g.drawString("while connecting to", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

            lineY += lineSpacing;
            g.drawString("upload your score.", centerX, lineY, Graphics.TOP | Graphics.HCENTER);

            break;
        }
    }

    /**
     * Run update on the elements of the scene.
     * Updates processed last thing before paint.
     */
    public final void update()
    {

        //update the menu
        if (menu != null)
        {
            // Lets the menu advance its own per-frame state before the run loop repaints.
            menu.update();
        }

    }

    /**
     * Processes the users key input. These keys move through the menu and enter the settings.
     * @param keyCode
     *                 keycode from the Canvas function
     */
    public final void keyPressed(int keyCode)
    {

        // Both the portable game action and the raw keyCode are tested, so either mapping of a key
        // can trigger an action.
        int gameAction = getGameAction(keyCode);

        switch (state)
        {
        case 0:

            //press up button
            if (gameAction == Canvas.UP)
            {
                if (menu != null)
                {
                    menu.moveUp();
                }
            }

            //press down button
            else if (gameAction == Canvas.DOWN)
            {
                if (menu != null)
                {
                    menu.moveDown();
                }
            }

            //press select or action key
            else if ((gameAction == Canvas.FIRE) || (gameAction == Canvas.LEFT) || (gameAction == Canvas.RIGHT) ||
                (keyCode == 2) ||
                (keyCode == 5))
            {
               
                // Acts on whatever value the menu reports as selected, matched against the ids
                // passed to addItem.
                switch (menu.getSelected())
                {
                case 1:
                    state = 1;

                    break;

                case 2:

                    state = 2;
                    // Both values are cleared on entry so the new digits replace the old ones;
                    // leaving early with * keeps whatever was typed, even nothing.
                    userName = "";
                    code = "";
                    inputPhase = 0;

                    break;

                case 3:

                    state = 3;
                    // serviceRepaints paints synchronously, so the Communicating screen is shown
                    // before the input is checked and the network work begins.
                    repaint();
                    serviceRepaints();

                    // Empty values go straight to the error screen without contacting the server.
                    if ((userName.length() < 1) || (code.length() < 1))
                    {

                        state = 6;

                        break;
                    }

                    // The upload runs on its own thread, so the key event returns while it waits.
                    new Thread()
                    {
                    public void run()
                    {
                    try
                    {

                        String request;
                        String deviceId = "Unknown";

                        // Sends the platform property as the device id, falling back to Unknown
                        // when the device does not define it.
                        if (System.getProperty("microedition.platform") != null)
                        {
                            deviceId = System.getProperty("microedition.platform");
                        }

                        // Text that is not a decimal int makes Integer.valueOf throw; that
                        // exception is caught below and ends in state 7, like any other failure.
                        request =
                            RequestBuilder.build(serviceId, serviceKey, "",
                                TextUtil.padNumber(Integer.valueOf(userName).intValue(), 8),
                                TextUtil.padNumber(Integer.valueOf(code).intValue(), 4),
                                score, level, extraInfo, versionTag);

                        // Runs on this worker thread, so any wait here does not hold up the key
                        // handler, which has already returned.
                        result = RandomUtil.sendRequest(request, deviceId, RandomUtil.serverAddress);

                        // Only an exact reply of "1000" counts as success and any other text shows
                        // the error screen; a null reply throws here and ends in state 7.
                        if (result.compareTo("1000") == 0)
                        {
                            // The worker only changes state, and the run loop's next repaint, at
                            // most about 100 ms later, shows the result.
                            state = 5;

                        }
                        else
                        {
                            state = 6;
                        }

                    }
                    catch (Exception ex)
                    {

                        result = "Exception! " + ex.getClass();
                        System.out.println("Exception occurred: " + result);
                        state = 7;

                    }
                    }
                    }.start();

                    break;

                case 4:

                    state = 4;

                    break;

                case 5:

                    // Hands control back to the listener; this canvas does not stop its own loop
                    // thread here.
                    midlet.onCancel();

                    break;

                default:
                    break;
                }
            }

            break;

        case 1:

            // Any key leaves the view screen and returns to the menu.
            state = 0;

            break;

        case 2:
            System.out.println("Keycode = " + keyCode);
                // enter user name, then code
            if ((keyCode >= KEY_NUM0) && (keyCode <= KEY_NUM9))
            {
                if (inputPhase == 0)
                {
                    // MIDP defines KEY_NUM0 to KEY_NUM9 as the character codes of '0' to '9', so
                    // the cast appends the pressed digit; for example key 7 arrives as 55 and
                    // appends '7'.
                    userName += (char) keyCode;

                    // At eight digits entry moves on to the code by itself, so later digits go to
                    // code.
                    if (userName.length() == 8)
                    {
                        inputPhase = 1;
                    }
                }
                else if (code.length() < 4)
                {
                    // The code stops growing at four digits, and any further presses are ignored.
                    code += (char) keyCode;
                }
            }
            else if (keyCode == '*')
            {
                // Continue button
               
                if (inputPhase == 0)
                {
                    // A first * moves to the code before eight digits are typed; a second *
                    // returns to the menu.
                    inputPhase = 1;
                }
                else
                {
                    state = 0;
                }
            }
            else if (keyCode == '#')
            {
                // Backspace character

                if (inputPhase == 0)
                {
                    // Removes the last digit, and an empty value stays empty; backspace never
                    // moves input back from the code to the user number.
                    if (userName.length() > 1)
                    {
                        userName = userName.substring(0, userName.length() - 1);
                    }
                    else
                    {
                        userName = "";
                    }
                }
                else
                {
                    if (code.length() > 1)
                    {
                        code = code.substring(0, code.length() - 1);
                    }
                    else
                    {
                        code = "";
                    }
                }
            }

            break;

        case 3:
            // Keys are ignored while uploading; only the worker thread moves the screen on.
            break;

        case 5:
        case 6:
        case 7:

            // After any upload outcome the menu selection is set to 5, and then execution falls
            // through into case 4 and returns to the menu.
            if (menu != null)
            {
                menu.setSelected(5);
            }

        case 4:
            state = 0;

            break;
        }

    }

    public final void keyReleased(int keyCode)
    {
    }

    public final void keyRepeated(int keyCode)
    {
    }

    /** Updates and repaints about every 100 ms while this thread is the current one. */
    public final void run()
    {

        // Obtain current thread
        Thread currentThread = Thread.currentThread();

        try
        {

            // TIME accuracy control

            long timeNow = 0;
            long timeSpent = 0;

            // The loop ends once stop clears thread or a later begin replaces it; the check runs
            // once per frame, so exiting can lag by up to about 100 ms.
            while (currentThread == thread)
            {

                timeNow = System.currentTimeMillis();

                // Update game components
                update();

                // The canvas is currently shown
                if (this.isShown())
                {
                    // Paint to the screen
                    repaint();
                    serviceRepaints();
                }

                // Example: a frame that takes 30 ms then waits 70 ms, giving about ten frames a
                // second; a frame of 100 ms or more only yields.
                timeSpent = (System.currentTimeMillis() - timeNow);

                // Frame finished early
                if (timeSpent < 100)
                {
                    // Wait rest of the time
                    synchronized (this)
                    {
                        // wait releases this object's monitor, so the synchronized begin and stop
                        // can run while the loop sleeps; an interrupt ends the loop through the
                        // empty catch.
                        this.wait(100 - timeSpent);
                    }
                }

                // Free up program resources
                else
                {
                    Thread.yield();
                }

            }

        }
        catch (InterruptedException e)
        {
        }
    }

    /** This method activates this GUI. */
    public final synchronized void begin(String score, String level, String version,
        String extraInfo)
    {
        // Stores the values that Upload will send, then starts a new loop thread; any earlier loop
        // sees it is no longer thread and exits.
        this.score = score;
        this.level = level;
        versionTag = version;
        this.extraInfo = extraInfo;
        thread = new Thread(this);
        thread.start();
    }

    /** Stops the update thread. */
    public final synchronized void stop()
    {
        // Clearing the field is the only stop signal; the loop notices it at its next check.
        thread = null;
    }
}
