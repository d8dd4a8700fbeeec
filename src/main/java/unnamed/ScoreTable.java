/*
 * Keeps the top count scores as a Vector of Entry objects ordered high to low. insertScore places
 * a new score by rank. saveScores and loadScores go through RequestBuilder one 1-based rank at a
 * time, using records of the form level:score when loading.
 */
package unnamed;

import java.util.Vector;

public final class ScoreTable {

    public int count;
    public Vector entries = new Vector();

    /**
     * setSize fills the vector with nulls, and the inserts then put count references to a single
     * zero Entry in front of them. Only the first count slots are read.
     */
    public ScoreTable(int count) {
        this.count = count;
        entries.removeAllElements();
        entries.setSize(count);

        Entry e = new Entry(0, 0);

        for (int i = 0; i < this.count; i++) {
            entries.insertElementAt(e, i);
        }
    }

    /**
     * Goes into the first slot holding a lower score and shifts the later ones down, dropping the
     * last. A tie goes after the equal score: [50,30,10] plus 30 gives [50,30,30]. A score that
     * beats no slot is not stored.
     */
    public final void insertScore(int score, int level) {
        Entry e = new Entry(score, level);
        Entry f = null;
        for (int i = 0; i < count; i++) {
            f = (Entry) entries.elementAt(i);
            if (f.score < e.score) {
                for (int j = count - 1; j > i; j--) {
                    f = (Entry) entries.elementAt(j - 1);
                    entries.setElementAt(f, j);
                }
                entries.setElementAt(e, i);
                return;
            }
        }
    }

    public final void saveScores() {
        Entry e = null;
        for (int i = 0; i < count; i++) {
            e = (Entry) entries.elementAt(i);
            if (e != null) {
                try {
                    // A failure for one rank is swallowed, so the other ranks are still saved.
                    RequestBuilder.saveScore((i + 1), e.score, e.level);
                } catch (Exception error) {
                }
            }
        }
    }

    public final void loadScores() {
        Entry e = null;

        String record = null;
        int level = 0;
        int score = 0;
        for (int i = 0; i < count; i++) {
            try {
                record = RequestBuilder.loadScore((i + 1));
                if ((record != null) && (record.length() > 0)) {
                    // Parses level before the colon and score after it. A malformed record throws
                    // and leaves that slot's previous entry.
                    level = Integer.parseInt(record.substring(0, record.indexOf(":")));
                    score = Integer.parseInt(record.substring(record.indexOf(":") + 1));
                    e = new Entry(score, level);
                } else {
                    e = new Entry(0, 0);
                }
                entries.setElementAt(e, i);
            } catch (Exception error) {
            }
        }
    }

    public final int getMaxScore() {
        // Starts at 0, so the result is never negative, even if every slot is empty.
        int score = 0;
        Entry e = (Entry) entries.elementAt(0);
        for (int i = 0; i < count; i++) {
            e = (Entry) entries.elementAt(i);
            if ((e != null) && (e.score > score)) {
                score = e.score;
            }
        }
        return score;
    }

    public final int getMaxLevel() {
        int value = 0;
        Entry e = (Entry) entries.elementAt(0);
        for (int i = 0; i < count; i++) {
            e = (Entry) entries.elementAt(i);
            if ((e != null) && (e.level > value)) {
                value = e.level;
            }
        }
        return value;
    }

    public final int getOffset() {
        return 0;
    }

    public final int getBaseIndex() {
        return 0;
    }

    public static final class Entry {

        public int level;
        public int score;

        /**
         * Private, so only ScoreTable creates entries.
         */
        private Entry(int score, int level) {
            this.score = score;
            this.level = level;
        }
    }
}
