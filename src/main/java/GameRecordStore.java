/*
 * Keeps three player settings in one MIDP record store and writes defaults only when the opened
 * store has no records. getValue returns a record as a string, or an empty string when the store
 * throws; setValue overwrites a record with the string's bytes.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 游戏记录: record 1 the player's id (5 characters), 2 the level "0"-"3", 3 the gender "0"/"1".
 */
public final class GameRecordStore {

	private RecordStore store;

	public GameRecordStore(String name) throws RecordStoreException {
		store = RecordStore.openRecordStore(name, true);
		// 新的记录: a new player's id, 初级, 男
		if (store.getNumRecords() == 0) {
			// Record ids in a new store start at 1, so these three adds become records 1, 2 and 3
			// in this order, the ids getValue is asked for.
			store.addRecord("00000".getBytes(), 0, 5);
			store.addRecord("0".getBytes(), 0, 1);
			store.addRecord("0".getBytes(), 0, 1);
		}
	}

	public final String getValue(int id) {
		try {
			return new String(store.getRecord(id));
		} catch (RecordStoreException e) {
			return "";
		}
	}

	public final void setValue(byte id, String value) {
		try {
			byte[] data = value.getBytes();
			store.setRecord(id, data, 0, data.length);
		} catch (RecordStoreException e) {
		}
	}
}
