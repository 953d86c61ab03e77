package cylalio.mobile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's settings and saves: named int values kept in one MIDP record store, one record per
 * name (the name as UTF, then the value). Every put is written through at once, so values survive
 * a restart even when the program is not left through Exit.
 */
public final class AppContext {
    private static final String STORE_NAME = "settings";
    private static AppContext instance;

    private final RecordStore store;
    /** name to Integer record id */
    private final Hashtable recordIds = new Hashtable();
    /** name to Integer value */
    private final Hashtable values = new Hashtable();

    private AppContext() throws RecordStoreException, IOException {
        store = RecordStore.openRecordStore(STORE_NAME, true);
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        while (records.hasNextElement()) {
            int id = records.nextRecordId();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
            String name = in.readUTF();
            recordIds.put(name, new Integer(id));
            values.put(name, new Integer(in.readInt()));
        }
        records.destroy();
    }

    /**
     * The store of the running MIDlet suite, opened (and created if new) on first use. RMS keeps
     * one set of stores per suite, so the MIDlet itself picks nothing here.
     */
    public static AppContext getInstance(MIDlet midlet) throws RecordStoreException, IOException {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public int getInt(String name, int defaultValue) {
        Integer value = (Integer) values.get(name);
        return value == null ? defaultValue : value.intValue();
    }

    /**
     * Keeps the value for this session first; a failed write then throws IllegalStateException.
     */
    public void putInt(String name, int value) {
        values.put(name, new Integer(value));
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(name);
            out.writeInt(value);
            byte[] data = bytes.toByteArray();
            Integer id = (Integer) recordIds.get(name);
            if (id == null) {
                recordIds.put(name, new Integer(store.addRecord(data, 0, data.length)));
            } else {
                store.setRecord(id.intValue(), data, 0, data.length);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot save " + name + ": " + e);
        }
    }

    /**
     * Stored as 1 or 0.
     */
    public void putBoolean(String name, boolean value) {
        putInt(name, value ? 1 : 0);
    }

    /**
     * Closes the store. With release the shared instance is dropped too, so the next getInstance
     * opens the store again.
     */
    public void shutdown(boolean release) throws RecordStoreException {
        store.closeRecordStore();
        if (release) {
            instance = null;
        }
    }
}
