/*
 * Copies a prepackaged SQLite file from the app's assets into the app's databases directory, then
 * reads and deletes rows of its questions table. CopyDataBaseFromAsset overwrites that file on
 * every call. getItemCount, getItem and deleteItem use SQLiteOpenHelper's own connection, while
 * openDataBase opens a second one and keeps it in the static mydb, which close() shuts along with
 * the helper's. The static ctx is set by each constructor call, so the copy and getDatabasePath
 * only work after some DBHelper has been built.
 */
package com.melnora.henyo;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBHelper extends SQLiteOpenHelper {

    // Database Version
    private final static int DATABASE_VERSION = 1;
    /**
     * Appended to the app's data directory, so the copy target is dataDir + "/databases/" +
     * DB_NAME.
     */
    private final static String DB_PATH = "/databases/";
    private final static String DB_NAME = "henyo.db";
    public String topicvalue;
    /**
     * Static and overwritten by every constructor call, so the most recently built helper decides
     * which Context the copy and the static getDatabasePath use.
     */
    static Context ctx;
    /**
     * The database that openDataBase() opened last; close() closes it and the helper's own.
     */
    private static SQLiteDatabase mydb;
    // Questions Table Columns names
    private static final String TABLE_QUESTIONS = "questions";
    private static final String COL_QID = "qid";
    private static final String COL_TOPIC = "topic";
    private static final String COL_HIDDENTEXT = "hiddentext";


    public DBHelper(Context context) {
        // onCreate and onUpgrade do nothing, so no table is made here; the questions table has to
        // come from the copied asset file.
        super(context, DB_NAME, null, DATABASE_VERSION);

        ctx = context;
    }

    public void onCreate(SQLiteDatabase db) {

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // Getting question Count
    public int getItemCount() {
        // The count is the row count of a cursor over every row, not a COUNT query.
        String countQuery = "SELECT  * FROM " + TABLE_QUESTIONS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    public void deleteItem(int qid) {
        System.out.println("Delete " + qid);
        SQLiteDatabase db = this.getWritableDatabase();
        // The qid is passed as a bound argument; afterwards the helper's connection is closed and
        // the next get...Database call opens it again.
        db.delete(TABLE_QUESTIONS, COL_QID + " = ?",
                new String[] { String.valueOf(qid) });
        db.close();
    }

    // Getting one column of a question, either by qid or by row position
    public String getItem(int itemIndex, int columnIndex, boolean loadSavedSession) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        // With loadSavedSession set, itemIndex is a qid matched exactly; otherwise it is a 1-based
        // row position, so itemIndex 3 moves the cursor to position 2, the third row in query
        // order.
        if (loadSavedSession) {
            cursor = db.query(TABLE_QUESTIONS, new String[] { COL_QID, COL_TOPIC,
                            COL_HIDDENTEXT }, COL_QID + "=?",
                    new String[] { String.valueOf(itemIndex) }, null, null, null, null);
            if (cursor != null)
                cursor.moveToFirst();
        } else {


            String selectQuery = "SELECT  * FROM " + TABLE_QUESTIONS;

            cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            cursor.moveToPosition(itemIndex - 1);
        }

        // In the qid branch columns 0, 1 and 2 are qid, topic and hiddentext; in the position
        // branch they follow the table's own column order. Callers must pass an existing qid or a
        // position from 1 to getItemCount() so the cursor sits on a row.
        topicvalue = cursor.getString(columnIndex);
        cursor.close();
        return topicvalue;
    }

    public void CopyDataBaseFromAsset() throws IOException {

        InputStream myInput;
        // The asset is opened before the try, so a failure here leaves nothing open to close.
        myInput = ctx.getAssets().open(DB_NAME);
        OutputStream myOutput = null;
        try {
            // Path to the just created empty db
            String outFileName = getDatabasePath();
            System.out.println(outFileName);
            // if the path doesn't exist first, create it
            File f = new File(ctx.getApplicationInfo().dataDir + DB_PATH);
            if (!f.exists())
                f.mkdir();

            // Open the empty db as the output stream
            myOutput = new FileOutputStream(outFileName);
            // transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            System.out.println("XXXXXXXXXXXXXX COPY COMPLETE XXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            myOutput.flush();
        } finally {
            // Close the streams, also when the copy fails
            if (myOutput != null)
                myOutput.close();
            myInput.close();
        }

    }

    public void open() {
        ctx.getDatabasePath(DB_NAME);
    }

    @Override
    public void close() {

        // mydb is set only by openDataBase, so it stays null if that was never called.
        if (mydb != null)
            mydb.close();
        super.close();

    }

    public static String getDatabasePath() {
        return ctx.getApplicationInfo().dataDir + DB_PATH + DB_NAME;
    }

    public SQLiteDatabase openDataBase() throws SQLException {
        File dbFile = ctx.getDatabasePath(DB_NAME);

        // The asset is copied only when no file exists; an IOException is rethrown unchecked, so
        // callers need no throws clause.
        if (!dbFile.exists()) {
            try {
                CopyDataBaseFromAsset();
                System.out.println("Copying success from Assets folder");
            } catch (IOException e) {
                throw new RuntimeException("Error creating source database", e);
            }
        }

        return mydb = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
    }
}
