/*
 * Wraps one SQLite database for the app, holding three tables: settings as type/value pairs,
 * replier rules with phone number, text, type, enabled flag and counter, and a names table asdf.
 * The constructor opens the database through the nested helper, which creates and seeds the tables
 * on a first open and resets settings when the version rises. It then ensures the names table
 * exists and precompiles its insert. Every method after that runs on the one shared writable
 * handle, so close must come last.
 */
package mn.glapp.mysecretary.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataHelper {

    private static final String DATABASE_NAME = "mydatabase.sqlite";

    /**
     * Raising this number makes the helper run onUpgrade on existing databases, which wipes saved
     * settings back to the seeded defaults.
     */
    private static final int DATABASE_VERSION = 3;

    private Context context;

    /**
     * Compiled once in the constructor and rebound on each insert call; it belongs to db and
     * cannot be used after close.
     */
    private SQLiteStatement insertStmt;

	private SQLiteDatabase db;
    
    public DataHelper(Context context) {
        this.context = context;
        OpenHelper openHelper = new OpenHelper(this.context);
        // Opening here is what runs OpenHelper.onCreate on a fresh install, or onUpgrade when the
        // stored version is lower.
        db = openHelper.getWritableDatabase();
        // The names table is made here, not in onCreate, so that databases made before it get it too.
        db.execSQL("CREATE TABLE IF NOT EXISTS asdf (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name VARCHAR)");
        // Must follow the CREATE above, since compiling against a missing table fails.
        insertStmt = db.compileStatement("INSERT INTO asdf (name) VALUES (?)");
    }
    
    /**
     * Returns the new row id from executeInsert, or -1 if the insert fails; the bound value stays
     * on the shared statement until the next call rebinds it.
     */
    public long insert(String name) {
        insertStmt.bindString(1, name);
        return insertStmt.executeInsert();
    }

    public void updateSettings(String type, String value){
    	ContentValues reContent = new ContentValues();
    	reContent.put("value", value);                
       
    	// Changes only an existing row; a type with no row stays absent, so a new key needs
    	// insertSettings first.
    	db.update("settings", reContent, "type=?", new String[] {type});
    }
    
    public void insertSettings(String type, String value){
    	ContentValues reContent = new ContentValues();
    	reContent.put("value", value);                
    	reContent.put("type", type);  
        // type is UNIQUE, so inserting an existing key throws and the catch drops it, keeping the
        // stored value; for example insertSettings("lang", "2") after seeding leaves lang at 1.
        try {
            db.insertOrThrow("settings", null, reContent);
        } catch(Exception e) {
        	
        }
    }
    
    public void deleteAll() {
        // Empties only the names table; settings and replier rows stay.
        db.delete("asdf", null, null);
    }
    
    public List<String> selectAll(){
    	List<String> list = new ArrayList<String>();
        Cursor cursor = db.query("asdf", new String[] {"name"}, 
                null, null, null, null, "name desc");
        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }
    
    /**
     * Returns the value of the last matching row, which with the UNIQUE type column is the only
     * one, or an empty string when the key has no row.
     */
    public String selectSettings(String type){
    	String out = "";
        Cursor cursor = db.query(true, "settings", new String[] {"value"}, 
                "type=?", new String[] {String.valueOf(type)}, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
            	out = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return out;
    }
    
    public void updateAutoReply(String id, String type, String phone_no, String txt){
    	ContentValues reContent = new ContentValues();
    	reContent.put("phone_no", phone_no);                
    	reContent.put("text", txt);
    	reContent.put("type", type);
    	// Editing a rule also re-enables it and restarts its counter at zero, whatever they were
    	// before.
    	reContent.put("enabled", "Y");
    	reContent.put("counter", "0");
           
        
        
        db.update("replier", reContent, "id=?", new String[]{id});
    }
    
    public void updateAutoReplyEnabled(String id, String enabled){
    	ContentValues reContent = new ContentValues();
    	reContent.put("enabled", enabled);                
        
        db.update("replier", reContent, "id=?", new String[]{id});
    }
    
    public void insertAutoReply(String type, String phone, String text){
    	ContentValues reContent = new ContentValues();
    	reContent.put("phone_no", phone);                
    	reContent.put("text", text);
    	reContent.put("type", type);
        
        // Only phone, text and type are set, so sent, enabled and counter take the column defaults
        // 0, Y and 0; any insert error is swallowed and the caller gets no sign of failure.
        try {
            db.insertOrThrow("replier", null, reContent);
        } catch(Exception e) {
        	
        }
    }
    
    public void deleteAutoReply(String id) {
        db.delete("replier", "id=?", new String[] {id});
    }
    
    public void updateAutoReplyCounter(String id, int count){
    	ContentValues reContent = new ContentValues();
    	// The int is stored as given; selectAutoReply reads it back as a string, so 3 comes out as
    	// "3".
    	reContent.put("counter", count);                
        db.update("replier", reContent, "id=?", new String[]{id});
    }
    
    public ArrayList<HashMap<String, String>> selectAutoReply(String type){
    	ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();
    	
    	try {
    		
        // Seven columns are asked for but only five go into each map: sent and type are skipped,
        // and id is turned from int to its decimal string.
        Cursor cursor = db.query(true, "replier", new String[] {"id", "phone_no", "text", "sent", "type", "enabled", "counter"}, 
                "type=?", new String[] {String.valueOf(type)}, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
            	HashMap<String, String> hash = new HashMap<String, String>();
            	hash.put("id", String.valueOf(cursor.getInt(0)));
            	hash.put("phone_no", cursor.getString(1));
            	hash.put("text", cursor.getString(2));
            	hash.put("enabled", cursor.getString(5));
            	hash.put("counter", cursor.getString(6));
            	arr.add(hash);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        
    	} catch (SQLException e) {

    		// older databases lack the counter column: add it and retry
    		try {
    			// The new column defaults to 0, so every existing rule starts with counter 0; once
    			// it exists, the query below, which repeats the first, can find all its columns.
    			db.execSQL("ALTER TABLE replier ADD COLUMN \"counter\" INTEGER NOT NULL DEFAULT 0;");
    		    Cursor cursor = db.query(true, "replier", new String[] {"id", "phone_no", "text", "sent", "type", "enabled", "counter"}, 
                        "type=?", new String[] {String.valueOf(type)}, null, null, null, null);
                if (cursor.moveToFirst()) {
                    do {
                    	HashMap<String, String> hash = new HashMap<String, String>();
                    	hash.put("id", String.valueOf(cursor.getInt(0)));
                    	hash.put("phone_no", cursor.getString(1));
                    	hash.put("text", cursor.getString(2));
                    	hash.put("enabled", cursor.getString(5));
                    	hash.put("counter", cursor.getString(6));
                    	arr.add(hash);
                    } while (cursor.moveToNext());
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
    		} catch (Exception e1) {
    		
    	  	}
    	}
    	
        // If the retry also fails, the list is returned as it stands, so callers see an empty or
        // short list rather than an error.
        return arr;
    }
    
    public void close() {
        // After this, every method here fails, including insert's precompiled statement, until a
        // new DataHelper is built.
        db.close();
    }

    /**
     * Holds the schema: built on a first open, with settings reset on a version rise.
     */
    private static class OpenHelper extends SQLiteOpenHelper {
    	

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	
        	db.execSQL("CREATE TABLE \"settings\" (\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , \"type\" VARCHAR UNIQUE , \"value\" VARCHAR)");
        	// Seeds six default settings; selectSettings returns "" for any other key until
        	// insertSettings adds it.
        	db.execSQL("INSERT INTO settings (type, value) VALUES ('enabled', '1')");
        	db.execSQL("INSERT INTO settings (type, value) VALUES ('lang', '1')");
        	db.execSQL("INSERT INTO settings (type, value) VALUES ('volume', '100')");
        	db.execSQL("INSERT INTO settings (type, value) VALUES ('call_repeat', '1')");
        	db.execSQL("INSERT INTO settings (type, value) VALUES ('sms_repeat', '1')");
        	db.execSQL("INSERT INTO settings (type, value) VALUES ('sms_speech', '1')");
        	
        	// IF NOT EXISTS lets onUpgrade call this method again without failing, since replier
        	// is not dropped there.
        	db.execSQL("CREATE TABLE IF NOT EXISTS \"replier\" (\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , \"phone_no\" VARCHAR, \"text\" VARCHAR, \"sent\" BOOL NOT NULL  DEFAULT 0, \"type\" VARCHAR NOT NULL  DEFAULT sms, \"enabled\"  VARCHAR NOT NULL DEFAULT Y, \"counter\" INTEGER NOT NULL DEFAULT 0)");

    	}

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("Example",
                    "Upgrading database, this will drop tables and recreate.");
            // Any version increase drops the settings table and reseeds it through onCreate, so
            // saved settings return to their defaults. The rules in replier are kept.
            db.execSQL("DROP TABLE IF EXISTS settings");
            db.execSQL("DROP TABLE IF EXISTS auto_reply;");
            // Rebuilds settings with its seed rows; settings must be dropped first because its
            // CREATE has no IF NOT EXISTS.
            onCreate(db);
        }
    }
}
