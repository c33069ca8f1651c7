/*
 * Keeps six small byte settings in a two-row key/value table. Only the first four (keys 11, 10, 9
 * and 12) are saved to the RMS record store "settings", as four ints in one record. load creates
 * that record from defaults or reads it back, and setSetting writes all four through again. Writes
 * go into an in-memory buffer from openWriter, and close replaces the store with that buffer.
 * Because the store, buffer, writer and reader are shared statics, only one open read or write can
 * be in progress at a time.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SettingsStore {
    public static int screen = 0;
    public static int activeState = 0;
    public static int selectedItem = 0;
    public static int[] selectedItems = null;
    public static boolean redrawDialog = false;
    public static boolean changed = false;
    public static boolean enabled = false;

    /**
     * Shared by openWriter, openReader and close; close releases whichever is set.
     */
    private static RecordStore store = null;
    private static ByteArrayOutputStream buffer = null;
    private static DataOutputStream writer = null;
    private static DataInputStream reader = null;
    // Row 0 holds the keys, row 1 the values; only the first four settings are persisted.
    private static byte[][] settingTable = {{11, 10, 9, 12, 8, 16}, {0, 0, 0, 0, 0, 0}};
    /**
     * Limits use the same key lookup but live only in memory and are never saved.
     */
    private static byte[][] limitTable = {{9, 10, 11, 12, 15, 12}, {0, 0, 0, 0, 0, 0}};

    public static final void load() {
        try {
            // If the store is empty, the current defaults are written. Otherwise the saved ints
            // are read back as bytes. Any failure is swallowed, and the table keeps what it had.
            store = RecordStore.openRecordStore("settings", true);
            if (store.getNumRecords() == 0) {
                store.closeRecordStore();
                DataOutputStream outputStream = openWriter("settings", 1);
                for (int slot = 0; slot < 4; slot++) {
                    outputStream.writeInt(settingTable[1][slot]);
                }
                close();
                return;
            }
            DataInputStream inputStream = openReader("settings", 1);
            for (int index = 0; index < 4; index++) {
                settingTable[1][index] = (byte) inputStream.readInt();
            }
            close();
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Scans every column and keeps the last match, returning −1 for an absent key.
     */
    private static int indexOf(int key, byte[][] table) {
        int index = -1;
        for (int i = 0; i < table[0].length; i++) {
            if (table[0][i] == key) {
                index = i;
            }
        }
        return index;
    }

    /**
     * An unknown key gives index −1, which throws outside the try. The value is cut to a byte, so
     * 300 is stored as 44.
     */
    public static final void setSetting(int key, int value) {
        int index = indexOf(key, settingTable);
        settingTable[1][index] = (byte) value;
        // Only the first four columns are saved, so keys 8 and 16 are lost on restart.
        if (index < 4) {
            try {
                DataOutputStream outputStream = openWriter("settings", 1);
                for (int slot = 0; slot < 4; slot++) {
                    outputStream.writeInt(settingTable[1][slot]);
                }
                close();
            } catch (Exception ex) {
                return;
            }
        }
    }

    public static final int getSetting(int key) {
        return settingTable[1][indexOf(key, settingTable)];
    }

    /**
     * Unknown keys are ignored here, unlike in setSetting.
     */
    public static final void setLimit(int key, int value) throws Exception {
        int index = indexOf(key, limitTable);
        if (index < 0) {
            return;
        }
        limitTable[1][index] = (byte) value;
    }

    public static final int getLimit(int key) {
        return limitTable[1][indexOf(key, limitTable)];
    }

    public static final void setActiveState(int value) {
        activeState = value;
    }

    public static final int getActiveState() {
        return activeState;
    }

    public static final DataInputStream openReader(String name, int recordId) {
        try {
            // Reads the whole record into memory and closes the store at once. On failure reader
            // is set to null and returned.
            RecordStore recordStore = RecordStore.openRecordStore(name, false);
            reader = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(recordId)));
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            reader = null;
        }
        return reader;
    }

    public static final DataOutputStream openWriter(String name, int recordId) {
        try {
            // Nothing reaches the store until close, which passes the buffered bytes to
            // flushRecord.
            store = RecordStore.openRecordStore(name, true);
            buffer = new ByteArrayOutputStream();
            writer = new DataOutputStream(buffer);
        } catch (Exception ex) {
        }
        return writer;
    }

    public static final void close() {
        try {
            // The flush must come before the store is closed, because flushRecord needs the open
            // store's name.
            if (buffer != null) {
                flushRecord();
            }
            if (writer != null) {
                writer.close();
                writer = null;
            }
            if (reader != null) {
                reader.close();
                reader = null;
            }
            if (store != null) {
                store.closeRecordStore();
                store = null;
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    // Replaces the store's contents with the buffered bytes as a single record.
    private static void flushRecord() {
        try {
            // Deleting and recreating the store makes the single new record take id 1, which
            // openReader then reads. The reopened store is left in store for close to close.
            byte[] payload = buffer.toByteArray();
            buffer.close();
            buffer = null;
            String recordName = store.getName();
            store.closeRecordStore();
            RecordStore.deleteRecordStore(recordName);
            store = RecordStore.openRecordStore(recordName, true);
            store.addRecord(payload, 0, payload.length);
        } catch (Exception ex) {
        }
    }

}
