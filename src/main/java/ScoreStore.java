/*
 * Saves a key and two int stats in a MIDP RecordStore using two tagged record layouts. The
 * intended call order is openStore to find the key record, then selectRecord to save a key and
 * load its stats through findRecord, then saveStats or getStat, and finally closeStore. keyBuffer
 * and statsBuffer are shared working copies of the records, and the record ids decide whether a
 * save adds a record or overwrites one. Ints are stored big-endian through writeInt and readInt.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Record layouts: type 1 = [1, int] (5 bytes); type 2 = [2, key int, int, int] (13 bytes)
public class ScoreStore {
    private RecordStore store;
    /**
     * RMS record ids start at 1, so 0 can safely mean that no record is known.
     */
    private int keyRecordId = 0;
    private byte[] keyBuffer = new byte[5];
    private int statsRecordId;
    private byte[] statsBuffer;


    public ScoreStore() {
        this.keyBuffer[0] = 1;
        this.writeInt(this.keyBuffer, 1, 0);
        this.statsRecordId = 0;
        this.statsBuffer = new byte[13];
        this.statsBuffer[0] = 2;
        this.writeInt(this.statsBuffer, 1, 0);
    }

    /**
     * Takes the first record that is 5 bytes long with tag 1. A keyRecordId of 0 means none was
     * found, so the next save adds a new record.
     */
    public boolean openStore() {
        try {
            // Any failure here is swallowed, so store stays null and the method returns false.
            this.store = RecordStore.openRecordStore("AlliedAssScores", true);
        } catch (RecordStoreException e) {
        }

        if (this.store == null) {
            return false;
        } else {
            try {
                this.keyRecordId = 0;
                RecordEnumeration enumeration = this.store.enumerateRecords(null, null, false);

                int nextId;
                do {
                    if (!enumeration.hasNextElement()) {
                        return true;
                    }

                    nextId = enumeration.nextRecordId();
                } while (this.store.getRecordSize(nextId) != 5 || this.store.getRecord(nextId, this.keyBuffer, 0) != 5 || this.keyBuffer[0] != 1);

                this.keyRecordId = nextId;
                return true;
            } catch (RecordStoreException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * The key is saved in the type-1 record and picks the type-2 record that saveStats writes.
     * The return value ignores whether matching stats were found.
     */
    public boolean selectRecord(int key) {
        // Both buffers get the key before the null check, so later reads use the new key even when
        // nothing is stored.
        this.writeInt(this.keyBuffer, 1, key);
        this.writeInt(this.statsBuffer, 1, key);

        if (this.store == null) {
            return false;
        } else {
            try {
                if (this.keyRecordId == 0) {
                    this.keyRecordId = this.store.addRecord(this.keyBuffer, 0, this.keyBuffer.length);
                } else {
                    this.store.setRecord(this.keyRecordId, this.keyBuffer, 0, this.keyBuffer.length);
                }
            } catch (RecordStoreException e) {
                System.out.println("RecordStoreException");
                e.printStackTrace();
                return false;
            }

            // The result is ignored. Either way statsBuffer ends up holding the matching stats or
            // zeros for this key.
            this.findRecord(key);
            return true;
        }
    }

    /**
     * Returns true and sets statsRecordId when a 13-byte record with tag 2 and this key exists.
     */
    public boolean findRecord(int key) {
        try {
            this.statsRecordId = 0;
            RecordEnumeration enumeration = this.store.enumerateRecords(null, null, false);

            int nextId;
            do {
                if (!enumeration.hasNextElement()) {
                    // Records rejected by the scan may have overwritten statsBuffer, so it is
                    // rebuilt here as the key with both stats zero.
                    this.statsBuffer[0] = 2;
                    this.writeInt(this.statsBuffer, 1, key);
                    this.writeInt(this.statsBuffer, 5, 0);
                    this.writeInt(this.statsBuffer, 9, 0);
                    return false;
                }

                nextId = enumeration.nextRecordId();
            } while (this.store.getRecordSize(nextId) != 13 || this.store.getRecord(nextId, this.statsBuffer, 0) != 13 || this.statsBuffer[0] != 2 || this.readInt(this.statsBuffer, 1) != key);

            this.statsRecordId = nextId;
            return true;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
        }
    }

    private int readInt(byte[] buffer, int offset) {
        // Masking with 255 stops sign extension. For example, bytes 0, 0, 1, 44 give 256+44 = 300.
        return (buffer[offset + 0] & 255) << 24 | (buffer[offset + 1] & 255) << 16 | (buffer[offset + 2] & 255) << 8 | buffer[offset + 3] & 255;
    }

    private void writeInt(byte[] buffer, int offset, int value) {
        // Writes the value high byte first, so 300 becomes 0, 0, 1, 44.
        buffer[offset + 0] = (byte) (value >> 24 & 255);
        buffer[offset + 1] = (byte) (value >> 16 & 255);
        buffer[offset + 2] = (byte) (value >> 8 & 255);
        buffer[offset + 3] = (byte) (value >> 0 & 255);
    }

    /**
     * Stores the stats in bytes 5-12 under the key last set by findRecord.
     */
    public boolean saveStats(int first, int second) {
        this.writeInt(this.statsBuffer, 5, first);
        this.writeInt(this.statsBuffer, 9, second);

        try {
            // A statsRecordId of 0 means findRecord found no matching record, so a new record is
            // added.
            if (this.statsRecordId == 0) {
                this.statsRecordId = this.store.addRecord(this.statsBuffer, 0, this.statsBuffer.length);
            } else {
                this.store.setRecord(this.statsRecordId, this.statsBuffer, 0, this.statsBuffer.length);
            }

            return true;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Releases the handle that openStore took.
     */
    public void closeStore() {
        if (this.store == null) {
            return;
        }
        try {
            this.store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only the first stat, stored at bytes 5-8. The second stat is written by saveStats
     * but never read back here.
     */
    public int getStat() {
        return this.readInt(this.statsBuffer, 5);
    }
}
