/*
 * Stores note headers as JSON in one SQLite table keyed by sub path and file name, with a
 * noteorder column that fixes the order in which they are read back. Each database method is
 * synchronized and opens, queries and closes the database itself, so calls on one instance run one
 * at a time. Writers serialize CapsaNoteData with the shared Jackson mapper and readers parse it
 * back, skipping rows that fail to parse. New rows take the next order after the table-wide
 * maximum, so order follows insertion across all paths.
 */
package com.ixrebex.capsaandroid.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.io.CapsaDB;
import com.ixrebex.capsa.io.CapsaNoteHeaderIteratorCallback;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsa.query.value.CapsaVariableReference;
import com.ixrebex.capsa.query.value.CapsaVariableValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * SqLite implementation.
 */
public class CapsaDBAndroid extends SQLiteOpenHelper implements CapsaDB {

    /**
     * Shared by readString and createString; configured once in the constructor.
     */
    private ObjectMapper mapper = new ObjectMapper();

    public CapsaDBAndroid(Context context) {
        // Database file "capsadbandroid" at schema version 2; a change of version triggers
        // onUpgrade.
        super(context, "capsadbandroid", null, 2);

        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        mapper.configure(JsonGenerator.Feature.QUOTE_FIELD_NAMES, true);
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        // Null fields are left out of the stored JSON.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        NamedType typeVarRef = new NamedType(CapsaVariableReference.class, "ref");
        NamedType typeVarVal = new NamedType(CapsaVariableValue.class, "val");
        // Registers the two variable value classes under the type ids "ref" and "val", so
        // polymorphic values the mapper writes can be read back as the right class.
        mapper.registerSubtypes(typeVarRef, typeVarVal);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key allows at most one row per file name within a sub path, so
        // lookups by both columns find one row or none.
        String TABLE_CREATE =
                "CREATE TABLE notes (" +
                        "capsapath TEXT NOT NULL, " +
                        "filename TEXT NOT NULL, " +
                        "notedata TEXT NOT NULL, " +
                        "noteorder INTEGER NOT NULL, " +
                        "PRIMARY KEY (capsapath, filename));";
        db.execSQL(TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping and recreating discards every stored note on any version change.
        db.execSQL("DROP TABLE IF EXISTS notes");
        onCreate(db);
    }

    @Override
    public synchronized boolean exists(CapsaPath path) {
        boolean result;

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor c = db.query("notes", new String[]{"capsapath"}, "capsapath = ? ", new String[]{path.toString()}, null, null, null);
            try {
                // True when at least one row has this sub path.
                result = c.moveToFirst();
            } finally {
                c.close();
            }
        } finally {
            db.close();
        }

        return result;
    }

    @Override
    public synchronized void createEmpty(CapsaPath path) {
    }

    @Override
    public synchronized void delete(CapsaPath path) {

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete("notes", "capsapath = ? ", new String[]{path.toString()});
        } finally {
            db.close();
        }
    }

    @Override
    public synchronized CapsaNoteData getValue(CapsaPath path, String valueKey) {
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor c = db.query("notes", new String[]{"notedata"}, "capsapath = ? AND filename = ? ", new String[]{path.toString(), valueKey}, null, null, null);
            try {
                if (c.moveToFirst()) {
                    String jsonData = c.getString(0);
                    // Returns the parsed header, or null when the JSON fails to parse; a missing
                    // row also ends at the null return below.
                    return readString(jsonData);
                }
            } finally {
                c.close();
            }
        } finally {
            db.close();
        }

        return null;
    }

    @Override
    public synchronized List<CapsaNoteData> getValues(CapsaPath path, String[] valueKeyList) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<CapsaNoteData> result = new ArrayList<>();

        try {
            // One query per key, so results follow the order of valueKeyList, and a key with no
            // row or unreadable JSON adds nothing.
            for (String valueKey : valueKeyList) {
                Cursor c = db.query("notes", new String[]{"notedata"}, "capsapath = ? AND filename = ? ", new String[]{path.toString(), valueKey}, null, null, "noteorder ASC");
                try {

                    for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                            String jsonData = c.getString(0);
                            CapsaNoteData cnd = readString(jsonData);
                            if(cnd != null) {
                                result.add(cnd);
                                // Each parsed header is given the queried path as its sub path
                                // after parsing.
                                cnd.setSubPath(path);
                            }
                        }
                } finally {
                    c.close();
                }
            }
        } finally {
            db.close();
        }

        return result;
    }

    /**
     * Parse errors are printed and turned into null, which callers treat as an absent or skipped
     * row.
     */
    private CapsaNoteData readString(String jsonString){

        try {
            return mapper.readValue(jsonString, CapsaNoteData.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private String createString(CapsaNoteData data){
        String s = null;
        try {
            s = mapper.writeValueAsString(data);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
    public synchronized void putValue(CapsaPath path, String valueKey, CapsaNoteData data) {

        String jsonString = createString(data);

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("capsapath", path.toString());
            // The row is keyed by the data's own file name; valueKey does not take part.
            values.put("filename", data.getNoteFileName());
            values.put("notedata", jsonString);

            Cursor c = db.query("notes", new String[]{"notedata"}, "capsapath = ? AND filename = ? ", new String[]{path.toString() , data.getNoteFileName()}, null, null, null);
            // An existing row keeps its noteorder and only has its other fields updated.
            if (c.moveToFirst()) {
                db.update("notes", values, "capsapath = ? AND filename = ? ", new String[]{path.toString() , data.getNoteFileName()});
            } else {

                // On append, get the record order
                Cursor cursor = db.query("notes", new String[]{"MAX(noteorder)"}, null, null, null, null, null);

                int id = 0;
                if (cursor.moveToFirst()) {
                    // MAX is taken over the whole table, not just this sub path: with a largest
                    // order of 7 anywhere, the new row gets 8.
                    id = cursor.getInt(0) + 1;
                }

                values.put("noteorder", id);
                db.insert("notes", null, values);

                cursor.close();
            }
            c.close();

        } finally {
            db.close();
        }
    }

    @Override
    public synchronized void deleteValue(CapsaPath path, String valueKey) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.delete("notes", "capsapath = ? AND filename =? ", new String[]{path.toString(), valueKey});
        } finally {
            db.close();
        }
    }

    @Override
    public synchronized void replaceValue(CapsaPath path, String valueKey, CapsaNoteData data) {

        String jsonString = createString(data);

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("capsapath", path.toString());
            values.put("filename", data.getNoteFileName());
            values.put("notedata", jsonString);

            // The row is found by valueKey but its filename is set from the data, so a different
            // note file name moves the row to that key; nothing is inserted when no row matches.
            db.update("notes", values, "capsapath = ? AND filename =? ", new String[]{path.toString(), valueKey});

        } finally {
            db.close();
        }
    }

    @Override
    public synchronized boolean batchPutDelete(CapsaPath path, List<CapsaNoteData> toInsert, List<String> toDelete) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // Put all of the items to insert, while tracking additions.
            if (toInsert.size() > 0) {
                // One MAX query serves the whole batch, and id then grows by one per actual
                // insert. With a maximum of 4 and three new items, they get 5, 6 and 7, while
                // updated items keep their order.
                Cursor cursor = db.query("notes", new String[]{"MAX(noteorder)"}, null, null, null, null, null);

                int id = 0;
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(0) + 1;
                }

                cursor.close();

                for (CapsaNoteData data : toInsert) {

                    Cursor c = db.query("notes", new String[]{"notedata"}, "capsapath = ? AND filename = ? ", new String[]{path.toString() , data.getNoteFileName()}, null, null, "noteorder ASC");

                    String jsonString = createString(data);

                    ContentValues values = new ContentValues();
                    values.put("capsapath", path.toString());
                    values.put("filename", data.getNoteFileName());
                    values.put("notedata", jsonString);

                    if (c.moveToFirst()) {
                        db.update("notes", values, "capsapath = ? AND filename = ? ", new String[]{path.toString() , data.getNoteFileName()});
                    } else {
                        values.put("noteorder", id);
                        db.insert("notes", null, values);
                        id++;
                    }
                    c.close();
                }
            }

            // The caller's lists are emptied, so after a return they hold nothing.
            toInsert.clear();

            // And do the deletes.
            for (String valueKey : toDelete) {
                // Deletes run after the inserts, so a key in both lists ends up removed.
                int deleted = db.delete("notes", "capsapath = ? AND filename =? ", new String[]{path.toString(), valueKey});
                System.out.println(deleted);
            }

            toDelete.clear();
        } finally {
            db.close();
        }
        // Returns true once the work completes; a database exception propagates instead.
        return true;
    }

    @Override
    public synchronized void iterate(CapsaPath path, CapsaNoteHeaderIteratorCallback callback) {
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor c = db.query("notes", new String[]{"notedata"}, "capsapath = ? ", new String[]{path.toString()}, null, null, "noteorder ASC");
            try {

                // Walk through the cursor in order and hand each header to the callback until it asks to stop.
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    String jsonData = c.getString(0);
                    CapsaNoteData cnd = readString(jsonData);
                    if(callback != null && cnd != null) {
                        // A true return from the callback stops the walk early; rows that fail to
                        // parse are skipped without reaching it.
                        if(callback.onCapsaNoteHeader(cnd))
                            break;
                    }
                }
            } finally {
                c.close();
            }
        } finally {
            db.close();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances compare equal, whatever their context.
        return o instanceof CapsaDBAndroid;
    }
}
