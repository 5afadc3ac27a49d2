package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class RecordStoreUtilTest {

    @Test
    public void aSaveIsWrittenOnceAndReplacedThenReadBack() throws Exception {
        assertFalse(RecordStoreUtil.exists("sanguo"));
        RecordStoreUtil.writeData("sanguo", new byte[] {1, 2, 3}, 1);
        assertTrue(RecordStoreUtil.exists("sanguo"));
        // Writing record 1 again replaces it rather than adding a record, so the store still holds
        // one record.
        RecordStoreUtil.writeData("sanguo", new byte[] {4, 5}, 1);
        assertArrayEquals(new byte[] {4, 5}, RecordStoreUtil.readData("sanguo", 1));
        RecordStore store = RecordStore.openRecordStore("sanguo", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }

    @Test(expected = RecordStoreNotFoundException.class)
    public void readingAStoreThatWasNeverSavedFails() throws Exception {
        // Reading a store creates none; a store never written throws.
        RecordStoreUtil.readData("never", 1);
    }
}
