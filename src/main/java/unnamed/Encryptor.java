package unnamed;

/**
 * Random numbers for the title's flickering lines.
 */
public final class Encryptor {

    public static final void init() {
        RandomUtil.seed();
    }

    /**
     * Returns 0 to n - 1.
     */
    public static final int random(int n) {
        return RandomUtil.nextInt(n);
    }
}
