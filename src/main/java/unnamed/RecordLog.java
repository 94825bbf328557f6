/*
 * Makes sure a record store named MIDPLog exists: the constructor first opens it without creation
 * and reopens it with creation only when that open reports not found, closing the handle each
 * time.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordLog {

    static {
        String[] logLevelNames = new String[]{
            "DEBUG  ", "INFO   ", "WARNING", "ERROR  ", "EXPRESS", "NONE"
        };
    }

    public RecordLog(
            int minLevel,
            boolean printTime,
            boolean printStack) throws RecordStoreException {
        try {
            RecordStore.openRecordStore("MIDPLog", false).closeRecordStore();
        } catch (RecordStoreNotFoundException e) {
            RecordStore.openRecordStore("MIDPLog", true).closeRecordStore();
        }
    }
}
