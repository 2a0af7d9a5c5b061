/*
 * Checks against Robolectric's Android runtime that the question database helper opens its
 * database file at the app's database path, counts and reads questions, deletes one and restores
 * the bundled set. A single test runs every step in order, so each assertion relies on the state
 * the steps before it left.
 */
package com.melnora.henyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void readsDeletesAndRestoresTheShippedQuestions() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        DBHelper helper = new DBHelper(context);
        // Constructing the helper alone leaves no database file on disk.
        assertFalse(new File(DBHelper.getDatabasePath()).exists());

        SQLiteDatabase opened = helper.openDataBase();
        assertEquals(context.getDatabasePath("henyo.db").getPath(), DBHelper.getDatabasePath());
        assertEquals(DBHelper.getDatabasePath(), opened.getPath());
        assertTrue(opened.isOpen());
        // Closing the helper also closes the handle that openDataBase returned.
        helper.close();
        assertFalse(opened.isOpen());

        // The bundled set holds 13 questions.
        assertEquals(13, helper.getItemCount());
        helper.deleteItem(1);
        assertEquals(12, helper.getItemCount());
        // The assertions show two lookup modes. With false, the first argument is a 1-based
        // position among the remaining rows: qid 1 is gone, so position 1 holds qid 2 and position
        // 3 holds HALO-HALO. With true, it is the qid itself, so 3 gives BORACAY ISLAND.
        assertEquals("2", helper.getItem(1, 0, false));
        assertEquals("HALO-HALO", helper.getItem(3, 2, false));
        assertEquals("BORACAY ISLAND", helper.getItem(3, 2, true));
        assertEquals("PLACE", helper.getItem(3, 1, true));

        // Copying from the asset again brings back the deleted qid 1 and the full count of 13.
        helper.CopyDataBaseFromAsset();
        assertEquals(13, helper.getItemCount());
        assertEquals("CARABAO", helper.getItem(1, 2, true));

        // close() must also shut a handle that the helper opened through its own
        // getReadableDatabase.
        SQLiteDatabase own = helper.getReadableDatabase();
        helper.close();
        assertFalse(own.isOpen());
    }
}
