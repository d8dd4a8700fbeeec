package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * The score table's records, and the request text for the online score service.
 */
public final class RequestBuilder {

    private static final String STORE = "FreeFallScores";

    /**
     * Stores "level:score" as the record of the rank, 1 to 5. The record id is the rank: the
     * table saves its ranks in order, so a rank not saved before is the next id.
     */
    public static final void saveScore(int rank, int score, int level) throws Exception {
        byte[] data = (level + ":" + score).getBytes();
        RecordStore store = RecordStore.openRecordStore(STORE, true);
        try {
            if (rank < store.getNextRecordID()) {
                store.setRecord(rank, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * Returns the record of the rank, or null where none was saved.
     */
    public static final String loadScore(int rank) throws Exception {
        RecordStore store = RecordStore.openRecordStore(STORE, true);
        try {
            byte[] data = rank < store.getNextRecordID() ? store.getRecord(rank) : null;
            return data == null ? null : new String(data);
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * Joins the fields as key=value pairs with '&amp;'.
     */
    public static final String build(String serviceId, String serviceKey, String name, String user, String code,
            String score, String level, String extraInfo, String version) {
        String[] keys = {"serviceId", "serviceKey", "name", "user", "code", "score", "level", "extraInfo", "version"};
        String[] values = {serviceId, serviceKey, name, user, code, score, level, extraInfo, version};
        StringBuffer request = new StringBuffer();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                request.append('&');
            }
            request.append(keys[i]).append('=').append(values[i]);
        }
        return request.toString();
    }
}
