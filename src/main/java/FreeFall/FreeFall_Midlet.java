package FreeFall;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.FreeFallCanvas;
import unnamed.GameCanvas;
import unnamed.HighScoreCanvas;
import unnamed.MenuListener;
import unnamed.RandomUtil;
import unnamed.ScoreTable;

/**
 * Starts FreeFall: the title and menu canvas, the game, and the online high score screen after
 * each round.
 */
public class FreeFall_Midlet extends MIDlet implements MenuListener {

    public ScoreTable scores;

    public String version;

    private GameCanvas menu;

    private HighScoreCanvas highScores;

    private String userName = "";

    private String code = "";

    private String serviceId;

    private String serviceKey;

    /**
     * Only the first call sets up; a later one, after pauseApp, changes nothing.
     */
    protected void startApp() {
        if (scores == null) {
            scores = new ScoreTable(5);
            scores.loadScores();
            version = getAppProperty("MIDlet-Version");
            if (getAppProperty("Score-Server") != null) {
                RandomUtil.serverAddress = getAppProperty("Score-Server");
            }
            serviceId = setting("Score-Service-Id");
            serviceKey = setting("Score-Service-Key");
            showMenu(0);
        }
    }

    private String setting(String key) {
        return getAppProperty(key) == null ? "" : getAppProperty(key);
    }

    /**
     * A stopped GameCanvas has no menu; state 1 builds it again with the scroll-in.
     */
    private void showMenu(int state) {
        menu = new GameCanvas(this, state);
        Display.getDisplay(this).setCurrent(menu);
        menu.start();
    }

    public void startGame() {
        menu.stop();
        FreeFallCanvas game = new FreeFallCanvas(this);
        Display.getDisplay(this).setCurrent(game);
        game.startThread();
    }

    /**
     * The end of a round: the score goes into the table, then the online high score screen opens
     * with the highest score and level.
     */
    public void onChoice(int score, int level, boolean select) {
        scores.insertScore(score, level);
        scores.saveScores();
        Image logo = null;
        try {
            logo = Image.createImage("/FreeFall/Logo.png");
        } catch (IOException e) {
        }
        highScores = new HighScoreCanvas(this, userName, code, serviceId, serviceKey, logo);
        Display.getDisplay(this).setCurrent(highScores);
        highScores.begin(String.valueOf(scores.getMaxScore()), String.valueOf(scores.getMaxLevel()), version, "");
    }

    /**
     * Return on the online high score screen: its user and code are kept for the next time.
     */
    public void onCancel() {
        highScores.stop();
        userName = highScores.userName;
        code = highScores.code;
        showMenu(1);
    }

    public void openWebsite() {
        menu.stop();
        try {
            platformRequest("http://arcade.example/");
        } catch (ConnectionNotFoundException e) {
        }
        showMenu(1);
    }

    public void exitGame() {
        destroyApp(true);
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        menu.stop();
    }
}
