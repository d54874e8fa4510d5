package mn.glapp.mysecretary;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test stand-in for the phone's call log (content://call_log/calls) and SMS
 * (content://sms/inbox) providers: rows in memory, newest first.
 */
public class PhoneProvider extends ContentProvider {

	private static final String[] COLUMNS = { "_id", "number", "date" };

	private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

	/** Adds a newer row from column, value pairs. */
	void add(Object... pairs) {
		Map<String, Object> row = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put((String) pairs[i], pairs[i + 1]);
		}
		row.put("_id", (long) rows.size() + 1);
		row.put("date", (long) rows.size() + 1);
		rows.add(0, row);
	}

	/** The values of one column, newest first. */
	List<Object> column(String name) {
		List<Object> values = new ArrayList<Object>();
		for (Map<String, Object> row : rows) {
			values.add(row.get(name));
		}
		return values;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String[] columns = projection == null ? COLUMNS : projection;
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Map<String, Object> row : rows) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = row.get(columns[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	/** Deletes by "COLUMN=?" selection, or else by the id that ends the uri. */
	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int before = rows.size();
		if (selection != null) {
			String column = selection.replace("=?", "").toLowerCase();
			rows.removeIf(row -> args[0].equals(row.get(column)));
		} else {
			rows.removeIf(row -> uri.getLastPathSegment().equals(String.valueOf(row.get("_id"))));
		}
		return before - rows.size();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
