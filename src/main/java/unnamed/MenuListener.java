package unnamed;

/**
 * Receives the end of a round, with its score and level, and the high score screen's Return.
 */
public interface MenuListener {

    public abstract void onChoice(int score, int level, boolean select);



    public abstract void onCancel();
}
