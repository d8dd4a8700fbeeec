package unnamed;

/**
 * Receives a menu's choice events and its cancellation.
 */
public interface MenuListener {

    public abstract void onChoice(int menuId, int choiceId, boolean select);



    public abstract void onCancel();
}
