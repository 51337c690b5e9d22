/*
 * Keeps a single save blob as record 1 of one record store. saveRecord adds the record when the
 * store name is not listed and overwrites record 1 otherwise. loadRecord returns record 1, or null
 * on any failure, including a missing store. Both methods are static synchronized, so they never
 * run at the same time.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveData {
    public static final synchronized void saveRecord(byte[] dat, int off, int len) throws RecordStoreException {
        final String name = "EMT_" + "1";
        boolean missing = true;
        String[] storeNames = RecordStore.listRecordStores();
        if (storeNames != null)
            for (int i = 0; i < (storeNames.length); ++i) {
                if (storeNames[i].compareTo(name) == 0) {
                    missing = false;
                    break;
                }
            }
        if (missing) {
            // The first record added to a new store gets ID 1, which setRecord and getRecord below
            // depend on.
            RecordStore r = RecordStore.openRecordStore(name, true);
            try {
                r.addRecord(dat, off, len);
            } finally {
                // The store is closed even if the write throws, and the exception still reaches
                // the caller.
                r.closeRecordStore();
            }
        } else {
            RecordStore r = RecordStore.openRecordStore(name, false);
            try {
                r.setRecord(1, dat, off, len);
            } finally {
                r.closeRecordStore();
            }
        }
    }

    public static final synchronized byte[] loadRecord() {
        byte[] dat = null;
        final String name = "EMT_" + "1";
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            try {
                // A failure here still closes the store before the outer catch turns it into null.
                dat = rs.getRecord(1);
            } finally {
                rs.closeRecordStore();
            }
            rs = null;
            System.gc();
            return dat;
        } catch (Exception e) {
            return null;
        }
    }
}
