package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The save's record store: MainMenu writes record 1 of "sanguo" and TitleScreen's continue reads
 * it back.
 */
public final class RecordStoreUtil {

    /** Whether the suite has a store of that name; never creates one. */
    public static boolean exists(String name) {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores gives null when the suite has no stores, hence the null check before
        // the length.
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static byte[] readData(String name, int recordId) throws RecordStoreException {
        // Opened without create, so a missing store throws instead of making an empty one; finally
        // closes it even when getRecord throws.
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            return store.getRecord(recordId);
        } finally {
            store.closeRecordStore();
        }
    }

    /** Replaces the record, adding records to a new store until that id exists. */
    public static void writeData(String name, byte[] data, int recordId) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            // setRecord needs the id to exist. In an empty store, id 1 takes one addRecord and is
            // then set again with the same data.
            while (store.getNextRecordID() <= recordId) {
                store.addRecord(data, 0, data.length);
            }
            store.setRecord(recordId, data, 0, data.length);
        } finally {
            store.closeRecordStore();
        }
    }
}
