/*
 * Checks that XSDKSQLiteOpenHelper queues SQL given before the database exists and runs it when
 * the database is created, while SQL given afterwards runs at once. The shared instance is bound
 * to a directory, and the file appears only on the first getWritableDatabase. A second helper
 * opened on the existing file shows that statements given to it also run there.
 */
package com.belsalix.xsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XSDKSQLiteOpenHelperTest {

    @Test
    public void queuedStatementsRunOnCreateAndLaterOnesAtOnce() {
        Context context = RuntimeEnvironment.getApplication();
        String dir = context.getFilesDir().getPath();
        XSDKSQLiteOpenHelper helper = XSDKSQLiteOpenHelper.getInstance(context, dir);
        helper.createDb("CREATE TABLE events(id INTEGER PRIMARY KEY, name TEXT)");
        helper.createDb("INSERT INTO events(name) VALUES('queued')");
        // Nothing touches the disk before the database is opened; both statements wait in the
        // queue.
        assertFalse(new File(dir, XSDKSQLiteOpenHelper.DATABASE_NAME).exists());

        // Opening creates the file and runs the queued CREATE and INSERT in the order given.
        SQLiteDatabase db = helper.getWritableDatabase();
        // With the database already open, this insert runs immediately.
        helper.createDb("INSERT INTO events(name) VALUES('direct')");

        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT name FROM events WHERE id > ? ORDER BY id", new String[] {"0"})) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        // Rows come back in id order, so the queued row comes before the direct one.
        assertEquals(List.of("queued", "direct"), names);
        // The file is placed in the directory passed to getInstance.
        assertEquals(dir + "/" + XSDKSQLiteOpenHelper.DATABASE_NAME, db.getPath());

        // A later start opens the existing file: its statements run there too.
        helper.close();
        // Same version number as the existing file, so SQLiteOpenHelper has no upgrade to run on
        // open.
        XSDKSQLiteOpenHelper later = new XSDKSQLiteOpenHelper(context, db.getPath(), null, XSDKSQLiteOpenHelper.DATABASE_VERSION);
        later.createDb("CREATE TABLE scores(n INTEGER)");
        later.createDb("INSERT INTO scores VALUES(7)");
        try (Cursor cursor = later.getWritableDatabase().rawQuery("SELECT n FROM scores", null)) {
            assertTrue(cursor.moveToNext());
            assertEquals(7, cursor.getInt(0));
        }
    }
}
