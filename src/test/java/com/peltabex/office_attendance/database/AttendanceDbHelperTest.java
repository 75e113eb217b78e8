/*
 * Checks AttendanceDbHelper directly: createTables, then upsertRecords with JSON arrays, with the
 * results read back through runQuery.
 */
package com.peltabex.office_attendance.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database: the tables that createTables makes, and the upsert of the lookup tables. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceDbHelperTest {

    @Test
    public void lookupRowsAreUpdatedByTheirKeyAndRemarksReplaced() throws Exception {
        AttendanceDbHelper db = new AttendanceDbHelper(RuntimeEnvironment.getApplication());
        db.createTables();
        db.upsertRecords(null, "State", new JSONArray()
                .put(new JSONObject().put("id", "7").put("name", "Delhi"))
                .put(new JSONObject().put("id", "21").put("name", "Maharashtra")));
        // A row with an existing id replaces the name instead of adding a row, so State still has
        // two rows.
        db.upsertRecords(null, "State", new JSONArray().put(new JSONObject().put("id", "7").put("name", "NCT of Delhi")));
        Cursor states = db.runQuery("select state_name from State order by state_id");
        assertEquals(2, states.getCount());
        states.moveToFirst();
        // In state_id order the row for id 21 comes first here and the renamed row for id 7
        // second.
        assertEquals("Maharashtra", states.getString(0));
        states.moveToNext();
        assertEquals("NCT of Delhi", states.getString(0));

        db.upsertRecords(null, "master_attendance_remark", new JSONArray().put(new JSONObject().put("id", "1").put("remark", "At office")));
        // A remark with a new id still leaves one row: each upsert of the remarks replaces the
        // table's contents.
        db.upsertRecords(null, "master_attendance_remark", new JSONArray().put(new JSONObject().put("id", "2").put("remark", "Field work")));
        Cursor remarks = db.runQuery("select remark_text from master_attendance_remark");
        assertEquals(1, remarks.getCount());
        remarks.moveToFirst();
        assertEquals("Field work", remarks.getString(0));
    }
}
