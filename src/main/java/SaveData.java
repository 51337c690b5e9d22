import javax.microedition.rms.RecordStore;

public final class SaveData {
    public static final synchronized void saveRecord(byte[] dat, int off, int len) {
        final String name = "EMT_" + "1";
        boolean c = true;
        try {
            String[] lrs = RecordStore.listRecordStores();
            if (lrs != null)
                for (int i = 0; i < (lrs.length); ++i) {
                    if (lrs[i].compareTo(name) == 0) {
                        c = false;
                        break;
                    }
                }
            if (c) {
                RecordStore r = RecordStore.openRecordStore(name, true);
                try {
                    r.addRecord(dat, off, len);
                } finally {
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final synchronized byte[] loadRecord() {
        byte[] dat = null;
        final String name = "EMT_" + "1";
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            dat = rs.getRecord(1);
            rs.closeRecordStore();
            rs = null;
            System.gc();
            return dat;
        } catch (Exception e) {
            return null;
        }
    }
}
