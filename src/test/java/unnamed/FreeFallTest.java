/*
 * Runs the real FreeFall MIDlet in one headless emulator, started once for the class, and drives
 * its canvases by calling their key, command and paint methods directly. It then polls private
 * fields, read by reflection, until the expected state appears. Each test deletes the score record
 * store and restarts the MIDlet, so tests share the emulator but never scores. Helpers build in
 * layers: menu skips the title, choose and round reach a menu choice or a scoring round, and
 * quitRound ends a round to reach the online high score screen. Upload tests start ScoreServer as
 * a child process on the port chosen in emulator and read its printed lines.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import FreeFall.FreeFall_Midlet;

/**
 * Drives the real MIDlet in MicroEmulator's Headless with the canvases' keys and commands.
 */
public class FreeFallTest {

    /**
     * Set before Headless.main reads the JAD, because both the rewritten JAD and startServer need
     * the same port.
     */
    private static int port;

    private FreeFall_Midlet midlet;

    private Process server;

    /**
     * Filled by startServer's reader thread while the test thread reads it; Vector's methods are
     * synchronized, so both threads can use it directly.
     */
    private final Vector serverLines = new Vector();

    @BeforeClass
    public static void emulator() throws Exception {
        // Binding port 0 makes the system pick a free port; the socket closes at once so the score
        // server can bind that port later.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String jad = new String(Files.readAllBytes(new File("stubs/FreeFall.jad").toPath()), StandardCharsets.UTF_8);
        File testJad = new File("target/test.jad");
        // Each ":8765/" in the JAD text becomes the chosen port, so any address written with port
        // 8765 reaches the server that startServer launches.
        Files.write(testJad.toPath(), jad.replace(":8765/", ":" + port + "/").getBytes(StandardCharsets.UTF_8));
        // The JAD's properties feed getAppProperty, so startApp reads MIDlet-Version, Score-Server
        // and the service settings from target/test.jad.
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", testJad.getPath(), "FreeFall.FreeFall_Midlet"});
    }

    /** Each test starts with an empty score table. */
    @Before
    public void start() throws Exception {
        try {
            // With no store, loadScores finds no records, so assertRecorded can expect the round's
            // score at entry 0.
            RecordStore.deleteRecordStore("FreeFallScores");
        } catch (RecordStoreNotFoundException e) {
        }
        restart();
    }

    /** Starts the MIDlet anew in the same emulator, whose record stores stay. */
    private void restart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // The bridge returns the new instance after each initMIDlet, so this field must be
        // refreshed or current() and the score table would belong to the old MIDlet.
        midlet = (FreeFall_Midlet) MIDletBridge.getCurrentMIDlet();
        // startApp calls showMenu(0), which makes a GameCanvas current; waiting here keeps tests
        // from pressing keys before it exists.
        waitFor("the title", () -> current() instanceof GameCanvas);
    }

    @After
    public void stopServer() {
        // JUnit makes a new instance for each test, so server is null unless that test called
        // startServer.
        if (server != null) {
            server.destroy();
        }
    }

    private Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /**
     * getDeclaredField searches only the runtime class itself, not its superclasses. Failures
     * become unchecked so that waitFor's lambdas can call this.
     */
    private static Object field(Object object, String name) {
        try {
            Field f = object.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(object);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static int state(Object canvas) {
        // Going through Number accepts any numeric type of the state field.
        return ((Number) field(canvas, "state")).intValue();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Checks the condition every 20 ms for up to 60 seconds while the canvases' own threads
        // change the fields being watched.
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
        }
    }

    private void waitForState(Object canvas, int state) throws Exception {
        waitFor("state " + state, () -> state(canvas) == state);
    }

    /** A key pressed and released on the canvas, as the phone's event thread gives it. */
    private static void press(Canvas canvas, int keyCode) throws Exception {
        // Both calls run on the test thread. getMethod finds the public keyPressed and keyReleased
        // of the canvas's runtime class, so its overrides run.
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, keyCode);
        canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, keyCode);
    }

    private static void action(Canvas canvas, int gameAction) throws Exception {
        // getKeyCode turns the game action into the emulated device's key code, so tests need no
        // fixed key layout.
        press(canvas, canvas.getKeyCode(gameAction));
    }

    private static void paint(Canvas canvas) throws Exception {
        // Draws onto an off-screen image the canvas's size; the tests only require that painting
        // the current state does not throw.
        canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
    }

    /** Skips the title and waits for the live menu. */
    private GameCanvas menu() throws Exception {
        GameCanvas canvas = (GameCanvas) current();
        // On the title (state 0), UP leads to state 2, which every helper treats as the live menu.
        action(canvas, Canvas.UP);
        waitForState(canvas, 2);
        return canvas;
    }

    /** Moves down the menu, chooses with FIRE and waits for the state that the choice leads to. */
    private GameCanvas choose(int downs, int state) throws Exception {
        GameCanvas canvas = menu();
        for (int i = 0; i < downs; i++) {
            // Each DOWN moves one row from the first. For example, choose(3, 6) takes the fourth
            // item, exit, whose fade is state 6.
            action(canvas, Canvas.DOWN);
        }
        action(canvas, Canvas.FIRE);
        waitForState(canvas, state);
        return canvas;
    }

    /** Menu Start, then waits for the ball to fall and score. */
    private FreeFallCanvas round() throws Exception {
        menu();
        action((Canvas) current(), Canvas.FIRE);
        waitFor("the game", () -> current() instanceof FreeFallCanvas);
        FreeFallCanvas game = (FreeFallCanvas) current();
        // The round counts as running once the boxed score field rises above zero, so any round
        // ended later records a positive score.
        waitFor("the first points", () -> ((Integer) field(game, "score")).intValue() > 0);
        return game;
    }

    /** A round ended by the Pause command and key 1; returns the online high score screen. */
    private HighScoreCanvas quitRound() throws Exception {
        FreeFallCanvas game = round();
        // The Pause command followed by key 1 ends the round. onChoice then inserts and saves the
        // score before showing HighScoreCanvas.
        game.commandAction((Command) field(game, "cPause"), game);
        press(game, Canvas.KEY_NUM1);
        waitFor("the online high score screen", () -> current() instanceof HighScoreCanvas);
        return (HighScoreCanvas) current();
    }

    /** The round's score and level head the table, which began empty. */
    private void assertRecorded(FreeFallCanvas game) throws Exception {
        ScoreTable.Entry best = (ScoreTable.Entry) midlet.scores.entries.elementAt(0);
        // Level is compared as an int because the game keeps it as a Byte while the table's entry
        // holds an int.
        assertEquals(field(game, "score"), Integer.valueOf(best.score));
        assertEquals(((Byte) field(game, "level")).intValue(), best.level);
    }

    private static void type(Canvas canvas, String keys) throws Exception {
        for (int i = 0; i < keys.length(); i++) {
            // A char is used as the key code. The digits '0' to '9' equal KEY_NUM0 to KEY_NUM9,
            // '*' equals KEY_STAR and '#' equals KEY_POUND.
            press(canvas, keys.charAt(i));
        }
    }

    /** Moves the online high score screen's menu to the item with this id and chooses it. */
    private static void highScoreItem(HighScoreCanvas canvas, int id) throws Exception {
        Menu menu = (Menu) field(canvas, "menu");
        // Steps toward the id by comparing it with the selected one, which only reaches it if ids
        // rise down the list.
        while (menu.getSelected() != id) {
            action(canvas, menu.getSelected() < id ? Canvas.DOWN : Canvas.UP);
        }
        action(canvas, Canvas.FIRE);
    }

    private void startServer(String key) throws Exception {
        // Runs ScoreServer.java in single-file source mode with the test's own java launcher. The
        // upload test expects "local-key" to match the MIDlet's Score-Service-Key, and the error
        // test expects "another-key" not to.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/ScoreServer.java", "" + port, "freefall", key).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        // The first line is printed after server.start, so reading it waits until the server
        // listens. Every later line is an accepted upload.
        out.readLine();
        // The thread ends when readLine returns null or throws, which happens once stopServer
        // destroys the process.
        new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    serverLines.addElement(line);
                }
            } catch (Exception e) {
            }
        }).start();
    }

    @Test
    public void startShowsTitleThenMenu() throws Exception {
        GameCanvas canvas = (GameCanvas) current();
        // State 0 is the title that showMenu(0) creates.
        assertEquals(0, state(canvas));
        paint(canvas);
        menu();
        paint(canvas);
    }

    @Test
    public void menuReachesAboutAndAKeyComesBack() throws Exception {
        GameCanvas canvas = menu();
        for (int i = 0; i < 5; i++) {
            action(canvas, Canvas.DOWN);
        }
        // Five DOWNs and one UP land on About, state 7, which shows the version read from
        // MIDlet-Version; LEFT returns to the menu.
        action(canvas, Canvas.UP);
        action(canvas, Canvas.FIRE);
        waitForState(canvas, 7);
        assertEquals("1.0.0", midlet.version);
        paint(canvas);
        action(canvas, Canvas.LEFT);
        waitForState(canvas, 2);
    }

    @Test
    public void selectCommandOpensInstructions() throws Exception {
        GameCanvas canvas = menu();
        for (int i = 0; i < 8; i++) {
            action(canvas, Canvas.DOWN);
        }
        // The select command acts on the selected row as FIRE would. Eight DOWNs lead to the
        // instructions, state 8; key 5 leaves them.
        canvas.commandAction((Command) field(canvas, "selectCommand"), canvas);
        waitForState(canvas, 8);
        paint(canvas);
        press(canvas, Canvas.KEY_NUM5);
        waitForState(canvas, 2);
    }

    @Test
    public void arcadeExampleBringsAFreshMenu() throws Exception {
        GameCanvas old = menu();
        action(old, Canvas.DOWN);
        action(old, Canvas.DOWN);
        // RIGHT on the third row calls openWebsite, which stops the menu and builds a fresh canvas
        // with showMenu(1). The stopped canvas's menu field is then null.
        action(old, Canvas.RIGHT);
        waitFor("a fresh menu", () -> current() != old);
        waitForState(current(), 2);
        assertEquals(null, field(old, "menu"));
    }

    @Test
    public void exitCommandFadesThenEndsTheMidlet() throws Exception {
        GameCanvas canvas = (GameCanvas) current();
        canvas.commandAction((Command) field(canvas, "exitCommand"), canvas);
        // The command sets state 6 at once. The MIDlet is still current after 3 seconds of fade
        // and ends later.
        assertEquals(6, state(canvas));
        Thread.sleep(3000);
        paint(canvas);
        assertTrue(MIDletBridge.getCurrentMIDlet() == midlet);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void exitMenuItemStartsTheWordFade() throws Exception {
        choose(3, 6);
    }

    @Test
    public void menuRules() {
        // Ids 7, 5 and 9 differ from indexes 0 to 2, so the asserts tell selected from
        // getSelected.
        Menu menu = new Menu(0, 0, 100, 40, 20, false);
        menu.addItem("A", 7);
        menu.addItem("B", 5);
        menu.addItem("C", 9);
        menu.wrap = false;
        menu.moveUp();
        assertEquals(0, menu.selected);
        menu.moveDown();
        menu.moveDown();
        menu.moveDown();
        assertEquals(2, menu.selected);
        assertEquals(9, menu.getSelected());
        menu.wrap = true;
        menu.moveDown();
        assertEquals(0, menu.selected);
        menu.moveUp();
        assertEquals(2, menu.selected);
        menu.setSelected(5);
        assertEquals(1, menu.selected);
        // No row has id 0, so the selection stays at index 1, id 5.
        menu.setSelected(0);
        assertEquals(5, menu.getSelected());
        // A disabled menu ignores both moves.
        menu.enabled = false;
        menu.moveDown();
        menu.moveUp();
        assertEquals(1, menu.selected);
    }

    @Test
    public void roundEndsWhenTheBallIsPushedOffTheTop() throws Exception {
        FreeFallCanvas game = round();
        Ball ball = (Ball) field(game, "ball");
        int x = ball.posX;
        action(game, Canvas.LEFT);
        Thread.sleep(300);
        // Within 300 ms, LEFT has moved the ball. With no further input the ball leaves the top,
        // and the round ends on its own.
        assertTrue(ball.posX < x);
        paint(game);
        waitFor("the round's end", () -> current() instanceof HighScoreCanvas);
        assertRecorded(game);
    }

    @Test
    public void pauseStopsTheRoundAndKeyOneEndsIt() throws Exception {
        FreeFallCanvas game = round();
        // Key 0 pauses: the score stays the same over 300 ms, and a second key 0 lets it rise
        // again.
        press(game, Canvas.KEY_NUM0);
        Thread.sleep(100);
        int score = ((Integer) field(game, "score")).intValue();
        Thread.sleep(300);
        assertEquals(score, ((Integer) field(game, "score")).intValue());
        paint(game);
        press(game, Canvas.KEY_NUM0);
        Thread.sleep(300);
        assertTrue(((Integer) field(game, "score")).intValue() > score);
        game.commandAction((Command) field(game, "cPause"), game);
        game.commandAction((Command) field(game, "cResume"), game);
        assertEquals(Boolean.FALSE, field(game, "paused"));
        // Key 1 while the game runs does not end the round, and gameThread is still set. Only key
        // 0 then key 1 ends it.
        press(game, Canvas.KEY_NUM1);
        assertTrue(field(game, "gameThread") != null);
        press(game, Canvas.KEY_NUM0);
        press(game, Canvas.KEY_NUM1);
        waitFor("the online high score screen", () -> current() instanceof HighScoreCanvas);
        assertRecorded(game);
    }

    @Test
    public void scoresSurviveARestartAndAreListed() throws Exception {
        quitRound();
        ScoreTable.Entry best = (ScoreTable.Entry) midlet.scores.entries.elementAt(0);
        assertTrue(best.score > 0);
        // The emulator keeps the record store across restart, so the new startApp loads the saved
        // "level:score" record back.
        restart();
        ScoreTable.Entry loaded = (ScoreTable.Entry) midlet.scores.entries.elementAt(0);
        assertEquals(best.score + ":" + best.level, loaded.score + ":" + loaded.level);
        // The second menu row shows the score list, state 5.
        paint(choose(1, 5));
    }

    @Test
    public void onlineHighScoreScreenItems() throws Exception {
        HighScoreCanvas screen = quitRound();
        highScoreItem(screen, 2);
        assertEquals(2, state(screen));
        // The asserts show that '#' drops the last digit ("123#4" gives 124) and that '*' ends the
        // user, then the code, returning to state 0.
        type(screen, "123#4*98*");
        assertEquals(0, state(screen));
        highScoreItem(screen, 1);
        assertEquals(1, state(screen));
        paint(screen);
        assertEquals("124", screen.userName);
        assertEquals("98", screen.code);
        press(screen, Canvas.KEY_NUM5);
        highScoreItem(screen, 4);
        assertEquals(4, state(screen));
        paint(screen);
        press(screen, Canvas.KEY_NUM5);
        highScoreItem(screen, 5);
        waitFor("the menu", () -> current() instanceof GameCanvas);
        screen = quitRound();
        assertEquals("124", screen.userName);
        assertEquals("98", screen.code);
    }

    @Test
    public void uploadIsAcceptedByTheScoreServer() throws Exception {
        startServer("local-key");
        HighScoreCanvas screen = quitRound();
        highScoreItem(screen, 2);
        // Twelve digits are typed: the user takes only 8, the next four go to the code, and '*'
        // ends the entry.
        type(screen, "123456789876*");
        assertEquals("12345678", screen.userName);
        assertEquals("9876", screen.code);
        highScoreItem(screen, 3);
        // Item 3 uploads, and state 5 follows the server's "1000". The server's line must echo the
        // table's highest score and level.
        waitForState(screen, 5);
        paint(screen);
        waitFor("the server's line", () -> serverLines.size() > 0);
        assertEquals("upload 1: user=12345678 score=" + midlet.scores.getMaxScore() + " level=" + midlet.scores.getMaxLevel(), serverLines.elementAt(0));
    }

    @Test
    public void uploadErrorsAndTimeout() throws Exception {
        startServer("another-key");
        HighScoreCanvas screen = quitRound();
        highScoreItem(screen, 2);
        type(screen, "42**");
        highScoreItem(screen, 3);
        // A two-digit user and an empty code give state 6 right after the key press.
        assertEquals(6, state(screen));
        paint(screen);
        press(screen, Canvas.KEY_NUM5);
        highScoreItem(screen, 2);
        type(screen, "42*7*");
        highScoreItem(screen, 3);
        waitForState(screen, 6);
        // With the server gone, the next upload ends in state 7. None of the uploads was accepted,
        // so the server printed no lines.
        server.destroy();
        server.waitFor();
        press(screen, Canvas.KEY_NUM5);
        highScoreItem(screen, 3);
        waitForState(screen, 7);
        paint(screen);
        assertEquals(0, serverLines.size());
        // A server slow to reply: the key event returns at once, and the screen says it is communicating.
        try (ServerSocket slow = new ServerSocket(port)) {
            new Thread(() -> {
                try (Socket socket = slow.accept()) {
                    Thread.sleep(3000);
                    socket.getInputStream().read(new byte[65536]);
                    socket.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n1000".getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                }
            }).start();
            // The socket answers only after 3 seconds. The key press still returns with state 3,
            // and the "1000" reply then brings state 5.
            press(screen, Canvas.KEY_NUM5);
            highScoreItem(screen, 3);
            assertEquals(3, state(screen));
            paint(screen);
            waitForState(screen, 5);
        }
    }

    @Test
    public void scoreTableRules() throws Exception {
        ScoreTable table = new ScoreTable(3);
        // Capacity is 3, so 50 is dropped. Of the two scores of 100, the one inserted first (level
        // 1) stays, so an earlier tie ranks first. Level 4 is the highest of those kept.
        table.insertScore(100, 1);
        table.insertScore(300, 3);
        table.insertScore(100, 2);
        table.insertScore(200, 4);
        table.insertScore(50, 5);
        assertEquals(300, ((ScoreTable.Entry) table.entries.elementAt(0)).score);
        assertEquals(200, ((ScoreTable.Entry) table.entries.elementAt(1)).score);
        assertEquals(1, ((ScoreTable.Entry) table.entries.elementAt(2)).level);
        assertEquals(4, table.getMaxLevel());
        table.saveScores();
        RecordStore store = RecordStore.openRecordStore("FreeFallScores", true);
        // Records 1 and 2 become a non-numeric text and an empty one. loadScores must not throw,
        // and the asserts fix the entries it yields.
        store.setRecord(1, "junk".getBytes(), 0, 4);
        store.setRecord(2, new byte[0], 0, 0);
        store.closeRecordStore();
        table.loadScores();
        assertEquals(300, ((ScoreTable.Entry) table.entries.elementAt(0)).score);
        assertEquals(0, ((ScoreTable.Entry) table.entries.elementAt(1)).score);
        assertEquals(100, ((ScoreTable.Entry) table.entries.elementAt(2)).score);
    }
}
