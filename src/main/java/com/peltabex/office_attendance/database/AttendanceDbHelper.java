/*
 * Maintains the app's local SQLite store. One helper opens a single database file, builds every
 * table on demand and writes rows that arrive either as ready ContentValues or as JSON arrays.
 * Nothing happens in onCreate or onUpgrade, so createTables must run before any other method
 * touches a table. createTables creates missing tables and then widens older ones one column at a
 * time, using columnExists to decide each ALTER. upsertRecords routes by table name: reference
 * lists are merged row by row on their natural id through runQuery, the remark list is cleared and
 * refilled, and the other named tables get a plain insert. Every public method except createTables
 * stores the connection it fetched in currentDb, so that field holds whichever connection the
 * latest call used.
 */
package com.peltabex.office_attendance.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SQLiteOpenHelper opens the file lazily on the first getReadableDatabase or getWritableDatabase
 * call and hands back its cached connection after that, so the many fetches below do not reopen
 * the file each time.
 */
public class AttendanceDbHelper extends SQLiteOpenHelper {

    /**
     * Public and mutable, this field is reassigned by every public method but createTables. It is
     * null until the first such call. Code reading it from outside gets only the connection
     * fetched by the most recent call.
     */
    public SQLiteDatabase currentDb;

    public AttendanceDbHelper(Context context) {
        // Opens the database file named by the literal here, with the default cursor factory and
        // schema version 1. The version never changes, so schema evolution relies on createTables
        // rather than on the helper's upgrade callback.
        super(context, "ICT", null, 1);
    }


    /**
     * The helper calls this when the file is first made. Because it creates nothing, a brand-new
     * database has no tables until createTables runs, and any query or insert before that fails
     * with a missing-table error.
     */
    @Override
    public void onCreate(SQLiteDatabase arg0) { }

    /**
     * With version 1 passed to the helper, this callback is not reached. If the version were
     * raised, it would run and change nothing, so new columns would still come only from the ALTER
     * checks in createTables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {  }

    /**
     * Tells createTables whether an ALTER is needed. A LIMIT 0 query returns no rows, but its
     * cursor still carries the table's column names. Any failure, such as the table not existing
     * yet, is swallowed and reported as false, which is why createTables runs every CREATE before
     * its first check.
     */
    private boolean columnExists(String tableName, String col){
        // Returns true if the column exists
        boolean val = false;
        SQLiteDatabase database = this.getReadableDatabase();
        // The table name is concatenated unquoted into the statement, so callers pass only fixed
        // table names. The LIMIT 0 keeps the query from reading any row data.
        String rawQuery = "SELECT * FROM "+tableName+" LIMIT 0";
        Cursor cursor = null;
        try{
            cursor = database.rawQuery(rawQuery, null);
            // getColumnIndex returns -1 for a name the cursor lacks. For example, asking
            // user_detail for assigned_shift on a table created before that column existed yields
            // -1, so val stays false.
            if(cursor.getColumnIndex(col) != -1){
                val = true;
            }
        }
        catch (Exception e) {

        }
        finally {
            // cursor stays null when rawQuery itself threw. Otherwise it is closed here even after
            // an exception, so repeated checks do not leak cursors.
            if (cursor != null) {
                cursor.close();
            }
        }
        return val;
    }


    /**
     * Safe to call on every start: each CREATE and each guarded ALTER does nothing once its table
     * or column exists. There is no transaction and no catch. An execSQL failure propagates to the
     * caller and skips every later step, while the tables and columns made before it stay in
     * place.
     */
    public void createTables() {
        SQLiteDatabase database = this.getWritableDatabase();


        // IF NOT EXISTS leaves an existing table exactly as it is, even when its columns differ
        // from this text. That is why the ALTER checks further down are the only way older
        // installs gain new columns.
        String CREATE_TABLE_CREATE_STATE = "CREATE TABLE IF NOT EXISTS `State` (`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,`state_id` TEXT UNIQUE,`state_name` TEXT );";
        String CREATE_TABLE_CREATE_SHIFTS = "CREATE TABLE IF NOT EXISTS `master_shift` (`id` " +
                " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `shift_name` TEXT, `shift_id` TEXT, `shift_in` TEXT, `shift_out` TEXT );";
        String CREATE_TABLE_CREATE_DISTRICT = "CREATE TABLE IF NOT EXISTS `District` (`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `dist_id` TEXT UNIQUE, `dist_name` TEXT,`state_id` TEXT );";
        // This table has no unique column. Its content is kept consistent only by upsertRecords
        // clearing it before each refill.
        String TABLE_CREATE_ATTENDANCE_COMMENT_REMARK = "CREATE TABLE " +
                "IF NOT EXISTS `master_attendance_remark` " +
                " ( `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `reason_id` INTEGER, `remark_text` TEXT )";
        String CREATE_TABLE_CREATE_COLIGUE_REASON = "CREATE TABLE IF NOT EXISTS `Coligue_Attendance_Reason` (`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `reason_id` TEXT UNIQUE, `dist_name` TEXT,`reason_name` TEXT );";
        String CREATE_TABLE_CREATE_BLOCK = "CREATE TABLE IF NOT EXISTS `Block` (`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `block_id` TEXT UNIQUE, `block_name` TEXT, `state_id` TEXT, `dist_id` TEXT );";
        String CREATE_TABLE_CREATE_DESIGNATION = "CREATE TABLE  IF NOT EXISTS `Designation` ( `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `designation_id` TEXT UNIQUE, `designation_name` TEXT );";
        String CREATE_TABLE_CREATE_DEPARTMENT = "CREATE TABLE IF NOT EXISTS `Department` ( `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `depart_id` TEXT UNIQUE, `depart_name` TEXT );";
        String CREATE_TABLE_CREATE_EMP_TYPE = "CREATE TABLE IF NOT EXISTS `Emp_Type` ( `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `emp_type_id` TEXT UNIQUE, `emp_type_name` TEXT );";
        // emp_id is NOT NULL UNIQUE, so a second row with the same emp_id is rejected. Any
        // ContentValues inserted here must also carry emp_id, office_id, office_license_type,
        // designation_id, user_id, ofc_name and country_code, or SQLite rejects the row for a NOT
        // NULL violation.
        String CREATE_TABLE_CREATE_USER_DETAILS = "CREATE TABLE IF NOT EXISTS user_detail ( " +
                "`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "`name` TEXT, " +
                "`mobile_number` TEXT, " +
                "`is_logined` TEXT, " +
                "`photo` TEXT, " +
                "`login_Id` TEXT, " +
                "`emp_id` TEXT NOT NULL UNIQUE, " +
                "`office_id` TEXT NOT NULL, " +
                " `office_license_type` TEXT NOT NULL, " +
                "  tkcid TEXT, " +
                "`designation_id` TEXT NOT NULL, " +
                "`user_id` TEXT NOT NULL, " +
                "`attn_mode` TEXT, " +
                "ict_id TEXT, " +
                "isBackCameraEnabled TEXT, " +
                "lng TEXT, " +
                "lat TEXT, " +
                "`ofc_name` TEXT NOT NULL, " +
                " `country_code` TEXT NOT NULL, " +
                "`main_designation_id` TEXT , " +
                "`live_track` TEXT , " +
                "`live_track_distance` TEXT , " +
                "`standard_punch_in_time` TEXT , " +
                "`standard_punch_out_time` TEXT , " +
                "`shift` TEXT , " +
                "`home_latitude` TEXT , " +
                "`home_longitude` TEXT , " +
                "`CRM` TEXT , " +
                "`home_track_distance` TEXT , " +
                "`youtubelink` TEXT , " +
                "`ofc_category_id` TEXT , " +
                "`ofc_category_name` TEXT , " +
                "`activity_one` TEXT , " +
                "`activity_two` TEXT , " +
                "`activity_three` TEXT , " +
                "`activity_four` TEXT , " +
                "`share_msg` TEXT , " +
                "`restrict_atd` TEXT , " +
                "`restrict_msg` TEXT , " +
                "`payslip_on_off` TEXT , " +
                "`ofc_landmark_show` TEXT , " +
                "`landmark_dropdown` TEXT , " +
                "`landmark_restricted` TEXT , " +
                "`location_exception` TEXT , " +
                "`planExpiredOrNot` TEXT , " +
                "`should_show_extend_button` TEXT , " +
                "`is_demo_selected` TEXT , " +
                "`plan_status` TEXT , " +
                "`is_head_ofc_admin` TEXT , " +
                "`leave_moduler_status` TEXT , " +
                "`assigned_shift` TEXT , " +
                "`live_track_duration` TEXT , " +
                "`emp_type_id` TEXT );";

        // emp_id and sub_ord_photo_name are both UNIQUE and office_id is NOT NULL. A row repeating
        // either an existing non-null emp_id or photo name is refused, which upsertRecords reports
        // only through its ignored return value.
        String CREATE_TABLE_CREATE_SUB_ORDINATES = "CREATE TABLE IF NOT EXISTS `sub_ordinates` ( `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `sub_ord_photo_name` TEXT UNIQUE, `sub_ord_first_name` TEXT, `sub_ord_last_name` TEXT, `sub_ord_mob_number` TEXT, `sub_ord_photo_path` TEXT, `emp_id` TEXT NOT NULL UNIQUE, `designation_name` TEXT , validate TEXT, ULB_Id TEXT ,`office_id` TEXT NOT NULL);";
        // person_photo_name and emp_id are UNIQUE but nullable. SQLite lets many rows hold NULL in
        // a UNIQUE column, so only repeated non-null values are refused.
        String CREATE_TABLE_CREATE_DESIGNATED_EMPLOYEES = "CREATE TABLE IF NOT EXISTS `designated_employees_list` (`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `person_photo_name` TEXT UNIQUE, `person_first_name` TEXT,  `person_last_name` TEXT,  `person_mob_number` TEXT,  `person_photo_path` TEXT,  `emp_id` TEXT UNIQUE,  `office_id` TEXT,  `designated_by` TEXT,  `from_date` TEXT,  `designation_name` TEXT , `isRejected` TEXT , `to_date` TEXT );";
        String CREATE_TABLE_CREATE_office_tbl = "CREATE TABLE IF NOT EXISTS `office_tbl` (`id`INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,`offc_id` TEXT,`tkc_id` TEXT,`off_name` TEXT,dist_id TEXT);";
        // date_to_send_as_attend_time and date_to_send_as_attend_out_time are NOT NULL with no
        // default. Every insert here must supply both, even a punch-in row that has no out time
        // yet.
        String CREATE_TABLE_CREATE_SELFI_ATTENDANCE_TABLE = "CREATE TABLE IF NOT EXISTS `selfi_attendance_table` (`id`INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,`emp_id`TEXT,`date`TEXT,`in_time`TEXT,`coligue_mobile_number` TEXT,`coligue_attendance_reason_id` TEXT,`out_time`TEXT,`in_upload_date` TEXT,`out_upload_date` TEXT, `date_to_send_as_attend_time` TEXT NOT NULL, `date_to_send_as_attend_out_time` TEXT NOT NULL, `remark` TEXT,`in_lat` TEXT, `in_lng` TEXT, `out_lat` TEXT, `out_lng` TEXT, `atten_type`TEXT,`in_photo_path`TEXT,`punch_in_or_out` TEXT,`landmark_id` TEXT,`shift_id` TEXT,`out_photo_path`TEXT);";
        String CREATE_TABLE_CREATE_COLIGUE_ATTENDANCE_TABLE = "CREATE TABLE IF NOT EXISTS `colligue_attendance_table` (`id`INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,`emp_id`TEXT,`date`TEXT,`in_time`TEXT,`coligue_mobile_number` TEXT,`coligue_attendance_reason_id` TEXT,`out_time`TEXT,`in_upload_date` TEXT,`out_upload_date` TEXT, `date_to_send_as_attend_time` TEXT NOT NULL, `date_to_send_as_attend_out_time` TEXT NOT NULL, `remark` TEXT,`in_lat` TEXT, `in_lng` TEXT, `out_lat` TEXT, `out_lng` TEXT, `atten_type`TEXT,`in_photo_path`TEXT,`problem `TEXT,`isSeen` TEXT,`out_photo_path`TEXT);";
        // date is UNIQUE, so this table holds at most one row per date string. Inserting a second
        // row for the same date is refused.
        String CREATE_TABLE_CREATE_GROUP_PHOTO_ATTENDANCE = "CREATE TABLE IF NOT EXISTS `group_photo_attendance` ( `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `date` TEXT NOT NULL UNIQUE, `in_time` TEXT, `out_time` TEXT,`emp_id` TEXT NOT NULL,`upload_date` TEXT,`in_upload_date` TEXT,`out_upload_date` TEXT, `in_photo_path` TEXT, `imei` TEXT, `date_to_send_as_attend_time` TEXT NOT NULL, `out_photo_path` TEXT )";
        // Unlike group_photo_attendance, date here carries no UNIQUE constraint, so several rows
        // may share a date.
        String CREATE_TABLE_CREATE_GROUP_PHOTO_ATTENDANCE_FINAL = "CREATE TABLE IF NOT EXISTS `group_photo_attendance_final` ( `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `date` TEXT NOT NULL, `in_time` TEXT, `out_time` TEXT,`emp_id` TEXT NOT NULL,`in_upload_date` TEXT,`out_upload_date` TEXT, `in_photo_path` TEXT, `imei` TEXT, `date_to_send_as_attend_time` TEXT NOT NULL, `date_to_send_as_attend_out_time` TEXT NOT NULL,`in_lat` TEXT, `in_lng` TEXT, `out_lat` TEXT, `out_lng` TEXT,  `cropped_image_in` TEXT, `cropped_image_out` TEXT,  `out_photo_path` TEXT )";
        // Every column besides id is NOT NULL, so a landmark row needs an address, both
        // coordinates, an emp_id and an image value.
        String TABLE_MY_LANDMARKS = "CREATE TABLE IF NOT EXISTS `my_landmarks` (`id`INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,`lnd_address`TEXT NOT NULL,`lat`TEXT NOT NULL,`lng`TEXT NOT NULL,`emp_id`TEXT NOT NULL,`land_image`TEXT NOT NULL);";
        String TABLE_MY_NOTIFICATION = "CREATE TABLE  IF NOT EXISTS `my_notifications` (  `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,  `edate` TEXT,  `message` TEXT );";
        String TABLE_GPS_STATUS = "CREATE TABLE IF NOT EXISTS `gps_and_other_status` (`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `gps_status` TEXT, `internet` TEXT, `battery` TEXT, `emp_id` TEXT, `time` TEXT );";
        // This table declares no primary key or unique column. Rows are told apart only by
        // SQLite's hidden rowid, and identical rows are kept side by side.
        String TABLE_EMP_LANDMARKS = "CREATE TABLE IF NOT EXISTS `emp_landmarks` (`landmark_id` TEXT, `lat` TEXT, `lng` TEXT, `restricted` TEXT, `landmark_name` TEXT );";
        String CREATE_TABLE_OFFLINE_LIVE_TRACK = "CREATE TABLE IF NOT EXISTS `offline_live_track_record` (`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `lat` TEXT, `lng` TEXT, `isGPSOrNetwork` TEXT, `created_at` TEXT, `accuracy` TEXT, `direct_distance` TEXT, `byActivity` TEXT, `upload_at` TEXT );";
        String TABLE_MENU_GENERATOR = "CREATE TABLE IF NOT EXISTS `menu_generator` (`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `menu_name` TEXT, `menu_type` TEXT, `menu_bg_color` TEXT, `menu_order` TEXT, `redirect_page` TEXT, `icon_name` TEXT, `bitmap_icon_name` TEXT, `ofc_category_id` TEXT, `user_type` TEXT );";
        String TABLE_MENU_GENERATOR_OFFICE_WISE = "CREATE TABLE IF NOT EXISTS `menu_generator_office_wise` (`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `drawer_menu_id` TEXT, `drawer_menu_name` TEXT, `drawer_menu_bg_color` TEXT, `drawer_redirect_page` TEXT, `drawer_icon_name` TEXT, `drawer_bitmap_icon_name` TEXT, `dashboard_menu_id` TEXT, `dashboard_menu_name` TEXT, `dashboard_menu_bg_color` TEXT, `dashboard_redirect_page` TEXT, `dashboard_icon_name` TEXT, `dashboard_bitmap_icon_name` TEXT, `bottom_menu_id` TEXT, `bottom_menu_name` TEXT, `bottom_menu_bg_color` TEXT, `bottom_redirect_page` TEXT, `bottom_icon_name` TEXT, `bottom_bitmap_icon_name` TEXT, `ofc_category_id` TEXT, `user_type` TEXT );";
        String TABLE_PLAan_EXPIRE_NOTIFICATION = "CREATE TABLE IF NOT EXISTS `Plan_Expire_Notification` (`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `created_date` TEXT, `expiry_date` TEXT, `isadmin` TEXT, `remain_days` TEXT, `status` TEXT );";


        // None of these statements declares a foreign key, so their relative order is free. All of
        // them must still come before the columnExists checks below, which read a missing table as
        // a missing column.
        database.execSQL(CREATE_TABLE_CREATE_STATE);
        database.execSQL(CREATE_TABLE_CREATE_SHIFTS);
        database.execSQL(CREATE_TABLE_CREATE_DISTRICT);
        database.execSQL(TABLE_CREATE_ATTENDANCE_COMMENT_REMARK);
        database.execSQL(CREATE_TABLE_CREATE_COLIGUE_REASON);
        database.execSQL(CREATE_TABLE_CREATE_BLOCK);
        database.execSQL(CREATE_TABLE_CREATE_DESIGNATION);
        database.execSQL(CREATE_TABLE_CREATE_DEPARTMENT);
        database.execSQL(CREATE_TABLE_CREATE_EMP_TYPE);
        database.execSQL(CREATE_TABLE_CREATE_USER_DETAILS);
        database.execSQL(CREATE_TABLE_CREATE_SUB_ORDINATES);
        database.execSQL(CREATE_TABLE_CREATE_DESIGNATED_EMPLOYEES);
        database.execSQL(CREATE_TABLE_CREATE_office_tbl);
        database.execSQL(CREATE_TABLE_CREATE_SELFI_ATTENDANCE_TABLE);
        database.execSQL(CREATE_TABLE_CREATE_COLIGUE_ATTENDANCE_TABLE);
        database.execSQL(CREATE_TABLE_CREATE_GROUP_PHOTO_ATTENDANCE);
        database.execSQL(CREATE_TABLE_CREATE_GROUP_PHOTO_ATTENDANCE_FINAL);
        database.execSQL(TABLE_MY_LANDMARKS);
        database.execSQL(TABLE_MY_NOTIFICATION);
        database.execSQL(TABLE_GPS_STATUS);
        database.execSQL(TABLE_EMP_LANDMARKS);
        database.execSQL(CREATE_TABLE_OFFLINE_LIVE_TRACK);
        database.execSQL(TABLE_MENU_GENERATOR);
        database.execSQL(TABLE_MENU_GENERATOR_OFFICE_WISE);
        database.execSQL(TABLE_PLAan_EXPIRE_NOTIFICATION);


        // On a table built before shift_id existed, columnExists returns false and the ALTER adds
        // the column. On the next call it returns true and the step is skipped, so rerunning never
        // hits a duplicate-column error.
        if (columnExists("selfi_attendance_table", "shift_id") == false) {
            // To add shift_id field in existing client's app when new app will be updated
            String COLUMN_SHIFT_ID = "alter table selfi_attendance_table add column shift_id TEXT";
            database.execSQL(COLUMN_SHIFT_ID);
        }

        // Columns added this way are nullable TEXT with no default. Rows that existed before the
        // ALTER read NULL in them until something writes a value.
        if (columnExists("user_detail", "assigned_shift") == false) {
            String COLUMN_ASSIGNED_SHIFT = "alter table user_detail add column assigned_shift TEXT";
            database.execSQL(COLUMN_ASSIGNED_SHIFT);
        }


        // A fresh install already gets menu_order from the CREATE above, so this ALTER fires only
        // for a menu_generator table made before that column was part of it.
        if (columnExists("menu_generator", "menu_order") == false) {
            String COLUMN_MENU_ORDER = "alter table menu_generator add column menu_order TEXT";
            database.execSQL(COLUMN_MENU_ORDER);
        }

        if (columnExists("user_detail", "is_head_ofc_admin") == false) {
            String COLUMN_IS_HEAD_OFC_ADMIN = "alter table user_detail add column is_head_ofc_admin TEXT";
            database.execSQL(COLUMN_IS_HEAD_OFC_ADMIN);
        }

        if (columnExists("user_detail", "leave_moduler_status") == false) {
            String COLUMN_LEAVE_MODULER_STATUS = "alter table user_detail add column leave_moduler_status TEXT";
            database.execSQL(COLUMN_LEAVE_MODULER_STATUS);
        }


        if (columnExists("user_detail", "plan_status") == false) {
            String COLUMN_PLAN_STATUS = "alter table user_detail add column plan_status TEXT";
            database.execSQL(COLUMN_PLAN_STATUS);
        }


        if (columnExists("user_detail", "planExpiredOrNot") == false) {
            String COLUMN_PLAN_EXPIRED = "alter table user_detail add column planExpiredOrNot TEXT";
            database.execSQL(COLUMN_PLAN_EXPIRED);
        }


        if (columnExists("user_detail", "should_show_extend_button") == false) {
            String COLUMN_EXTEND_BUTTON = "alter table user_detail add column should_show_extend_button TEXT";
            database.execSQL(COLUMN_EXTEND_BUTTON);
        }


        if (columnExists("user_detail", "is_demo_selected") == false) {
            String COLUMN_DEMO_EXTEND_BUTTON = "alter table user_detail add column is_demo_selected TEXT";
            database.execSQL(COLUMN_DEMO_EXTEND_BUTTON);
        }


        if (columnExists("user_detail", "location_exception") == false) {
            String COLUMN_LOCATION_EXCEPTION = "alter table user_detail add column location_exception TEXT";
            database.execSQL(COLUMN_LOCATION_EXCEPTION);
        }


        if (columnExists("user_detail", "landmark_restricted") == false) {
            String COLUMN_LAND_MARK_RESTRICTED = "alter table user_detail add column landmark_restricted TEXT";
            database.execSQL(COLUMN_LAND_MARK_RESTRICTED);
        }

        // The three checks on offline_live_track_record cover accuracy, direct_distance and
        // byActivity, which its CREATE statement already lists. They matter only for tables
        // created earlier without those columns.
        if (columnExists("offline_live_track_record", "accuracy") == false) {
            String COLUMN_ACCURACY = "alter table offline_live_track_record add column accuracy TEXT";
            database.execSQL(COLUMN_ACCURACY);
        }

        if (columnExists("offline_live_track_record", "direct_distance") == false) {
            String COLUMN_DIRECT_DISTANCE = "alter table offline_live_track_record add column direct_distance TEXT";
            database.execSQL(COLUMN_DIRECT_DISTANCE);
        }


        if (columnExists("offline_live_track_record", "byActivity") == false) {
            String COLUMN_BY_ACTIVITY = "alter table offline_live_track_record add column byActivity TEXT";
            database.execSQL(COLUMN_BY_ACTIVITY);
        }

        if (columnExists("selfi_attendance_table", "landmark_id") == false) {
            // To add landmark_id field in existing client's app when new app will be updated
            String COLUMN_LANDMARK_ID = "alter table selfi_attendance_table add column landmark_id TEXT";
            database.execSQL(COLUMN_LANDMARK_ID);
        }

        if (columnExists("emp_landmarks", "landmark_name") == false) {
            // To add landmark_name field in existing client's app when new app will be updated
            String COLUMN_LANDMARK_NAME = "alter table emp_landmarks add column landmark_name TEXT";
            database.execSQL(COLUMN_LANDMARK_NAME);
        }

        if (columnExists("user_detail", "landmark_dropdown") == false) {
            // To add landmark_dropdown field in existing client's app when new app will be updated
            String COLUMN_LANDMARK_DROPDOWN = "alter table user_detail add column landmark_dropdown TEXT";
            database.execSQL(COLUMN_LANDMARK_DROPDOWN);
        }

        if (columnExists("emp_landmarks", "restricted") == false) {
            // To add restricted field in existing client's app when new app will be updated
            String COLUMN_LANDMARK_RESTRICTED = "alter table emp_landmarks add column restricted TEXT";
            database.execSQL(COLUMN_LANDMARK_RESTRICTED);
        }

        if (columnExists("user_detail", "ofc_landmark_show") == false) {
            // To add ofc_landmark_show field in existing client's app when new app will be updated
            String COLUMN_OFC_LANDMARK_SHOW = "alter table user_detail add column ofc_landmark_show TEXT";
            database.execSQL(COLUMN_OFC_LANDMARK_SHOW);
        }


        if (columnExists("user_detail", "payslip_on_off") == false) {
            // To add payslip_on_off field in existing client's app when new app will be updated
            String COLUMN_PAYSLIP_ON_OFF = "alter table user_detail add column payslip_on_off TEXT";
            database.execSQL(COLUMN_PAYSLIP_ON_OFF);
        }

        if (columnExists("user_detail", "restrict_msg") == false) {
            // To add restrict_msg field in existing client's app when new app will be updated
            String COLUMN_RESTRICT_MSG = "alter table user_detail add column restrict_msg TEXT";
            database.execSQL(COLUMN_RESTRICT_MSG);
        }

        if (columnExists("user_detail", "restrict_atd") == false) {
            // To add restrict_atd field in existing client's app when new app will be updated
            String COLUMN_RESTRICT_ATD = "alter table user_detail add column restrict_atd TEXT";
            database.execSQL(COLUMN_RESTRICT_ATD);
        }

        if (columnExists("user_detail", "share_msg") == false) {
            // To add share_msg field in existing client's app when new app will be updated
            String COLUMN_SHARE_MSG = "alter table user_detail add column share_msg TEXT";
            database.execSQL(COLUMN_SHARE_MSG);
        }

        if (columnExists("user_detail", "ofc_category_id") == false) {
            // To add ofc_category_id field in existing client's app when new app will be updated
            String COLUMN_OFC_CATEGORY_ID = "alter table user_detail add column ofc_category_id TEXT";
            database.execSQL(COLUMN_OFC_CATEGORY_ID);
        }

        if (columnExists("user_detail", "ofc_category_name") == false) {
            // To add ofc_category_name field in existing client's app when new app will be updated
            String COLUMN_OFC_CATEGORY_NAME = "alter table user_detail add column ofc_category_name TEXT";
            database.execSQL(COLUMN_OFC_CATEGORY_NAME);
        }


        if (columnExists("user_detail", "activity_one") == false) {
            // To add activity_one field in existing client's app when new app will be updated
            String COLUMN_ACTIVITY_ONE = "alter table user_detail add column activity_one TEXT";
            database.execSQL(COLUMN_ACTIVITY_ONE);
        }
        if (columnExists("user_detail", "activity_two") == false) {
            // To add activity_two field in existing client's app when new app will be updated
            String COLUMN_ACTIVITY_TWO = "alter table user_detail add column activity_two TEXT";
            database.execSQL(COLUMN_ACTIVITY_TWO);
        }

        if (columnExists("user_detail", "activity_three") == false) {
            // To add activity_three field in existing client's app when new app will be updated
            String COLUMN_ACTIVITY_THREE = "alter table user_detail add column activity_three TEXT";
            database.execSQL(COLUMN_ACTIVITY_THREE);
        }

        if (columnExists("user_detail", "activity_four") == false) {
            // To add activity_four field in existing client's app when new app will be updated
            String COLUMN_ACTIVITY_FOUR = "alter table user_detail add column activity_four TEXT";
            database.execSQL(COLUMN_ACTIVITY_FOUR);
        }

        // live_track_accuracy is not part of the user_detail CREATE statement, so this ALTER also
        // runs on the first call after a fresh install. Any code reading that column relies on
        // this step having run.
        if (columnExists("user_detail", "live_track_accuracy") == false) {
            // To add live_track_accuracy field in existing client's app when new app will be updated
            String COLUMN_LIVE_TRACK_ACCURACY = "alter table user_detail add column live_track_accuracy TEXT";
            database.execSQL(COLUMN_LIVE_TRACK_ACCURACY);
        }

        if (columnExists("user_detail", "youtubelink") == false) {
            // To add youtubelink field in existing client's app when new app will be updated
            String COLUMN_YOUTUBE = "alter table user_detail add column youtubelink TEXT";
            database.execSQL(COLUMN_YOUTUBE);
        }

        if (columnExists("user_detail", "home_track_distance") == false) {
            // To add home_track_distance field in existing client's app when new app will be updated
            String COLUMN_HOME_TRACK_DISTANCE = "alter table user_detail add column home_track_distance TEXT";
            database.execSQL(COLUMN_HOME_TRACK_DISTANCE);
        }

        if (columnExists("user_detail", "home_longitude") == false) {
            // To add home_longitude field in existing client's app when new app will be updated
            String COLUMN_HOME_LATITUDE = "alter table user_detail add column home_longitude TEXT";
            database.execSQL(COLUMN_HOME_LATITUDE);
        }

        if (columnExists("user_detail", "home_latitude") == false) {
            // To add home_latitude field in existing client's app when new app will be updated
            String COLUMN_HOME_LONGITUDE = "alter table user_detail add column home_latitude TEXT";
            database.execSQL(COLUMN_HOME_LONGITUDE);
        }

        if (columnExists("user_detail", "CRM") == false) {
            // To add CRM field in existing client's app when new app will be updated
            String COLUMN_CRM = "alter table user_detail add column CRM TEXT";
            database.execSQL(COLUMN_CRM);
        }

        // office_tbl gains dist_id and tkc_id here on older installs. upsertRecords later writes
        // tkc_id but never dist_id, so on such rows dist_id stays NULL unless set elsewhere.
        if (columnExists("office_tbl", "dist_id") == false) {
            // To add dist_id field in existing client's app when new app will be updated
            String COLUMN_DIST_ID = "alter table office_tbl add column dist_id TEXT";
            database.execSQL(COLUMN_DIST_ID);
        }

        if (columnExists("office_tbl", "tkc_id") == false) {
            // To add tkc_id field in existing client's app when new app will be updated
            String COLUMN_TKC_ID = "alter table office_tbl add column tkc_id TEXT";
            database.execSQL(COLUMN_TKC_ID);
        }


        if (columnExists("user_detail", "live_track") == false) {
            // To add live_track field in existing client's app when new app will be updated
            String COLUMN_LIVE_TRACK = "alter table user_detail add column live_track TEXT";
            database.execSQL(COLUMN_LIVE_TRACK);
        }

        if (columnExists("user_detail", "live_track_distance") == false) {
            // To add live_track_distance field in existing client's app when new app will be updated
            String COLUMN_LIVE_TRACK_DISTANCE = "alter table user_detail add column live_track_distance TEXT";
            database.execSQL(COLUMN_LIVE_TRACK_DISTANCE);
        }

        if (columnExists("user_detail", "shift") == false) {
            // To add shift field in existing client's app when new app will be updated
            String COLUMN_SHIFT = "alter table user_detail add column shift TEXT";
            database.execSQL(COLUMN_SHIFT);
        }

        if (columnExists("user_detail", "standard_punch_in_time") == false) {
            // To add standard_punch_in_time field in existing client's app when new app will be updated
            String COLUMN_PUNCH_IN_TIME = "alter table user_detail add column standard_punch_in_time TEXT";
            database.execSQL(COLUMN_PUNCH_IN_TIME);
        }

        if (columnExists("user_detail", "standard_punch_out_time") == false) {
            // To add standard_punch_out_time field in existing client's app when new app will be updated
            String COLUMN_PUNCH_OUT_TIME = "alter table user_detail add column standard_punch_out_time TEXT";
            database.execSQL(COLUMN_PUNCH_OUT_TIME);
        }



        if (columnExists("colligue_attendance_table", "problem") == false) {
            // To add problem field in existing client's app when new app will be updated
            String COLUMN_PROBLEM = "alter table colligue_attendance_table add column problem TEXT";
            database.execSQL(COLUMN_PROBLEM);
        }

        if (columnExists("colligue_attendance_table", "isSeen") == false) {
            // To add isSeen field in existing client's app when new app will be updated
            String COLUMN_isSeen = "alter table colligue_attendance_table add column isSeen TEXT";
            database.execSQL(COLUMN_isSeen);
        }

        if (columnExists("sub_ordinates", "designation_name") == false) {
            // To add designation_name field in existing client's app when new app will be updated
            String COLUMN_DESIGNATION = "alter table sub_ordinates add column designation_name TEXT";
            database.execSQL(COLUMN_DESIGNATION);
        }

        if (columnExists("sub_ordinates", "validate") == false) {
            // To add validate field in existing client's app when new app will be updated
            String COLUMN_VALIDATE = "alter table sub_ordinates add column validate TEXT";
            database.execSQL(COLUMN_VALIDATE);
        }

        if (columnExists("sub_ordinates", "ULB_Id") == false) {
            // To add ULB_Id field in existing client's app when new app will be updated
            String COLUMN_ULB_ID = "alter table sub_ordinates add column ULB_Id TEXT";
            database.execSQL(COLUMN_ULB_ID);
        }

        // Each block follows the same pattern: check one column, then ALTER only when it is
        // absent. Adding a new column therefore needs both an entry in the CREATE text for fresh
        // installs and a guarded ALTER like this one for existing databases.
        if (columnExists("user_detail", "tkcid") == false) {
            // To add tkcid field in existing client's app when new app will be updated
            String TKC_ID = "alter table user_detail add column tkcid TEXT";
            database.execSQL(TKC_ID);
        }



        if (columnExists("user_detail", "live_track_duration") == false) {
            // To add live_track_duration field in existing client's app when new app will be updated
            String LIVE_TRACK_DURATION = "alter table user_detail add column live_track_duration TEXT";
            database.execSQL(LIVE_TRACK_DURATION);
        }


        if (columnExists("user_detail", "main_designation_id") == false) {
            // To add main_designation_id field in existing client's app when new app will be updated
            String MAIN_DESIGNATION_ID = "alter table user_detail add column main_designation_id TEXT";
            database.execSQL(MAIN_DESIGNATION_ID);
        }

        if (columnExists("user_detail", "emp_type_id") == false) {
            // To add emp_type_id field in existing client's app when new app will be updated
            String EMP_TYNPE_ID = "alter table user_detail add column emp_type_id TEXT";
            database.execSQL(EMP_TYNPE_ID);
        }


        // The CREATE statement declares office_license_type NOT NULL, but this ALTER adds it as
        // plain nullable TEXT. On upgraded databases the constraint is absent and older rows hold
        // NULL in this column.
        if (columnExists("user_detail", "office_license_type") == false) {
            // To add office_license_type field in existing client's app when new app will be updated
            String LICENSE_TYPE = "alter table user_detail add column office_license_type TEXT";
            database.execSQL(LICENSE_TYPE);
        }


        if (columnExists("user_detail", "ict_id") == false) {
            // To add ict_id field in existing client's app when new app will be updated
            String ICT_ID = "alter table user_detail add column ict_id TEXT";
            database.execSQL(ICT_ID);
        }


        if (columnExists("user_detail", "lat") == false) {
            // To add lat field in existing client's app when new app will be updated
            String LATITUDE = "alter table user_detail add column lat TEXT";
            database.execSQL(LATITUDE);
        }


        if (columnExists("user_detail", "lng") == false) {
            // To add lng field in existing client's app when new app will be updated
            String COLUMN_OFFC_NAME = "alter table user_detail add column lng TEXT";
            database.execSQL(COLUMN_OFFC_NAME);
        }


        // email is not in the user_detail CREATE statement, so fresh installs get the column only
        // through this ALTER.
        if (columnExists("user_detail", "email") == false) {
            // To add email field in existing client's app when new app will be updated
            String EMAIL = "alter table user_detail add column email TEXT";
            database.execSQL(EMAIL);
        }


        // gender is not in the user_detail CREATE statement either, so this ALTER fires on fresh
        // installs as well as old ones.
        if (columnExists("user_detail", "gender") == false) {
            // To add gender field in existing client's app when new app will be updated
            String GENDER = "alter table user_detail add column gender TEXT";
            database.execSQL(GENDER);
        }


        if (columnExists("user_detail", "isBackCameraEnabled") == false) {
            // To add isBackCameraEnabled field in existing client's app when new app will be updated
            String IS_BACK_CAMERA_ENABLED = "alter table user_detail add column isBackCameraEnabled TEXT";
            database.execSQL(IS_BACK_CAMERA_ENABLED);
        }

        if (columnExists("designated_employees_list", "isRejected") == false) {
            // To add isRejected field in existing client's app when new app will be updated
            String IS_REJECTED = "alter table designated_employees_list add column isRejected TEXT";
            database.execSQL(IS_REJECTED);
        }


        if (columnExists("designated_employees_list", "designation_name") == false) {
            // To add designation_name field in existing client's app when new app will be updated
            String DESIGNATION_NAME = "alter table designated_employees_list add column designation_name TEXT";
            database.execSQL(DESIGNATION_NAME);
        }


        if (columnExists("designated_employees_list", "from_date") == false) {
            // To add from_date field in existing client's app when new app will be updated
            String FROM_DATE = "alter table designated_employees_list add column from_date TEXT";
            database.execSQL(FROM_DATE);
        }


        if (columnExists("designated_employees_list", "to_date") == false) {
            // To add to_date field in existing client's app when new app will be updated
            String TO_DATE = "alter table designated_employees_list add column to_date TEXT";
            database.execSQL(TO_DATE);
        }


        // remark_id is absent from the selfi_attendance_table CREATE statement, so this ALTER runs
        // on every first call after a fresh install.
        if (columnExists("selfi_attendance_table", "remark_id") == false) {
            String remark_id = "alter table selfi_attendance_table add column remark_id TEXT";
            database.execSQL(remark_id);
        }

        if (columnExists("selfi_attendance_table", "punch_in_or_out") == false) {
            String punch_in_or_out = "alter table selfi_attendance_table add column punch_in_or_out TEXT";
            database.execSQL(punch_in_or_out);
        }


        // The same holds for colligue_attendance_table: its CREATE statement has no remark_id, so
        // the column always comes from this step.
        if (columnExists("colligue_attendance_table", "remark_id") == false) {
            String remark_id = "alter table colligue_attendance_table add column remark_id TEXT";
            database.execSQL(remark_id);
        }


        if (columnExists("selfi_attendance_table", "in_upload_date") == false) {
            String in_upload_date = "alter table selfi_attendance_table add column in_upload_date TEXT";
            database.execSQL(in_upload_date);
        }


        if (columnExists("selfi_attendance_table", "coligue_mobile_number") == false) {
            String coligue_mobile_number = "alter table selfi_attendance_table add column coligue_mobile_number TEXT";
            database.execSQL(coligue_mobile_number);
        }


        if (columnExists("selfi_attendance_table", "coligue_attendance_reason_id") == false) {
            String coligue_attendance_reason_id = "alter table selfi_attendance_table add column coligue_attendance_reason_id TEXT";
            database.execSQL(coligue_attendance_reason_id);
        }

        if (columnExists("selfi_attendance_table", "out_upload_date") == false) {
            String out_upload_date = "alter table selfi_attendance_table add column out_upload_date TEXT";
            database.execSQL(out_upload_date);
        }


        // Both date_to_send columns are NOT NULL in the CREATE statement, but they are added here
        // without that constraint, so tables widened this way accept rows that omit them.
        if (columnExists("selfi_attendance_table", "date_to_send_as_attend_time") == false) {
            String date_to_send_as_attend_time = "alter table selfi_attendance_table add column date_to_send_as_attend_time TEXT";
            database.execSQL(date_to_send_as_attend_time);
        }

        if (columnExists("selfi_attendance_table", "date_to_send_as_attend_out_time") == false) {
            String date_to_send_as_attend_out_time = "alter table selfi_attendance_table add column date_to_send_as_attend_out_time TEXT";
            database.execSQL(date_to_send_as_attend_out_time);
        }

        if (columnExists("selfi_attendance_table", "in_lat") == false) {
            String in_lat = "alter table selfi_attendance_table add column in_lat TEXT";
            database.execSQL(in_lat);
        }

        if (columnExists("selfi_attendance_table", "in_lng") == false) {
            String in_lng = "alter table selfi_attendance_table add column in_lng TEXT";
            database.execSQL(in_lng);
        }


        if (columnExists("selfi_attendance_table", "out_lat") == false) {
            String out_lat = "alter table selfi_attendance_table add column out_lat TEXT";
            database.execSQL(out_lat);
        }

        if (columnExists("selfi_attendance_table", "out_lng") == false) {
            String out_lng = "alter table selfi_attendance_table add column out_lng TEXT";
            database.execSQL(out_lng);
        }

        if (columnExists("selfi_attendance_table", "remark") == false) {
            String out_lng = "alter table selfi_attendance_table add column remark TEXT";
            database.execSQL(out_lng);
        }


        // This covers group_photo_attendance_final tables made before
        // date_to_send_as_attend_out_time was added. The column arrives nullable even though the
        // CREATE text marks it NOT NULL.
        if (columnExists("group_photo_attendance_final", "date_to_send_as_attend_out_time") == false) {
            String out_lng = "alter table group_photo_attendance_final add column date_to_send_as_attend_out_time TEXT";
            database.execSQL(out_lng);
        }


        if (columnExists("group_photo_attendance_final", "cropped_image_in") == false) {
            String cropped_image_in = "alter table group_photo_attendance_final add column cropped_image_in TEXT";
            database.execSQL(cropped_image_in);
        }

        if (columnExists("group_photo_attendance_final", "cropped_image_out") == false) {
            String cropped_image_out = "alter table group_photo_attendance_final add column cropped_image_out TEXT";
            database.execSQL(cropped_image_out);
        }

    }


    /**
     * The caller supplies both the table and the complete column set. SQLiteDatabase.insert
     * reports a constraint failure by returning -1 rather than throwing, and that result is
     * discarded here, so a rejected row goes unnoticed. The catch only prints exceptions that
     * insert does throw.
     */
    public void insertRow(final ContentValues values, final String table) {
        currentDb = this.getWritableDatabase();
        try {
            currentDb.insert(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dispatches on the table name. Reference tables ignore values and are merged from allData on
     * their natural id, and master_attendance_remark is replaced wholesale from allData. The other
     * listed tables ignore allData and insert values once. A name that matches no branch writes
     * nothing and raises nothing.
     */
    public void upsertRecords(final ContentValues values, final String table, JSONArray allData) {
        currentDb = this.getWritableDatabase();

        // A null table throws NullPointerException here. Matching is exact and case-sensitive, so
        // for example "state" falls through every branch.
        if (table.equals("State")) {
            // allData must be non-null in every JSON branch, because length() is called outside
            // the per-element try. An empty array makes the loop a no-op and leaves the table
            // unchanged.
            for (int i = 0; i < allData.length(); i++) {
                // The try wraps one element at a time. An element missing a key makes getString
                // throw JSONException, which skips only that element while the rest of the array
                // is still merged.
                try {
                    JSONObject obj = allData.getJSONObject(i);
                    ContentValues values1 = new ContentValues();
                    // Server key id maps to state_id and name maps to state_name. The
                    // autoincrement id column is never written from the JSON.
                    values1.put("state_id", obj.getString("id"));
                    values1.put("state_name", obj.getString("name"));
                    // sqlEscapeString wraps the value in single quotes and doubles any quote
                    // inside it, so an id of O'X becomes 'O''X' in the statement.
                    Cursor cursor = this.runQuery("select * from State where State.state_id = " +
                            DatabaseUtils.sqlEscapeString(obj.getString("id")));
                    // moveToFirst is true when at least one row matched. The cursor is closed
                    // before the write so no read cursor is left open across the insert or update.
                    boolean recordExists = cursor.moveToFirst();
                    cursor.close();
                    if (!recordExists) {
                        // A new state gets the next autoincrement id. The UNIQUE constraint on
                        // state_id backs this lookup if two writers ever raced.
                        currentDb.insert(table, null, values1);
                    } else {
                        // The update touches only state_id and state_name on the matching row, so
                        // its local id and any other column stay as they were.
                        currentDb.update(table, values1, "State.state_id = " +
                                DatabaseUtils.sqlEscapeString(obj.getString("id")), null);
                    }
                }catch (Exception e){}
            }
        } else if (table.equals("office_tbl")) {
            for (int i = 0; i < allData.length(); i++) {
                try {
                    JSONObject obj = allData.getJSONObject(i);
                    ContentValues values1 = new ContentValues();
                    // Key ofc_time_kmp_id is stored as tkc_id, and dist_id is not written, so an
                    // update keeps whatever dist_id the row already had and a new row leaves it
                    // NULL.
                    values1.put("offc_id", obj.getString("offc_id"));
                    values1.put("off_name", obj.getString("off_name"));
                    values1.put("tkc_id", obj.getString("ofc_time_kmp_id"));
                    // offc_id has no UNIQUE constraint in office_tbl, so this lookup alone keeps
                    // one row per office. If duplicates already exist, the update below rewrites
                    // every one of them.
                    Cursor cursor = this.runQuery("select * from office_tbl where office_tbl.offc_id = " +
                            DatabaseUtils.sqlEscapeString(obj.getString("offc_id")));
                    boolean recordExists = cursor.moveToFirst();
                    cursor.close();
                    if (!recordExists) {
                        currentDb.insert(table, null, values1);
                    } else {
                        currentDb.update(table, values1, "office_tbl.offc_id = " +
                                DatabaseUtils.sqlEscapeString(obj.getString("offc_id")), null);
                    }
                }catch (Exception e){ }
            }
        } else if (table.equals("District")) {
            for (int i = 0; i < allData.length(); i++) {
                try {
                    JSONObject obj = allData.getJSONObject(i);
                    ContentValues values1 = new ContentValues();
                    // District rows take id as dist_id and also copy state_id, the parent state's
                    // id as the server sends it.
                    values1.put("dist_id", obj.getString("id"));
                    values1.put("dist_name", obj.getString("name"));
                    values1.put("state_id", obj.getString("state_id"));
                    Cursor cursor = this.runQuery("select * from District where District.dist_id = " +
                            DatabaseUtils.sqlEscapeString(obj.getString("id")));
                    boolean recordExists = cursor.moveToFirst();
                    cursor.close();
                    if (!recordExists) {
                        currentDb.insert(table, null, values1);
                    } else {
                        currentDb.update(table, values1, "District.dist_id = " +
                                DatabaseUtils.sqlEscapeString(obj.getString("id")), null);
                    }
                }catch (Exception e){}
            }
        } else if (table.equals("Coligue_Attendance_Reason")) {
            for (int i = 0; i < allData.length(); i++) {
                try {
                    JSONObject obj = allData.getJSONObject(i);
                    ContentValues values1 = new ContentValues();
                    // Only reason_id and reason_name are written. The table's dist_name column is
                    // left NULL on insert and untouched on update.
                    values1.put("reason_id", obj.getString("id"));
                    values1.put("reason_name", obj.getString("name"));
                    Cursor cursor = this.runQuery("select * from Coligue_Attendance_Reason where Coligue_Attendance_Reason.reason_id = " +
                            DatabaseUtils.sqlEscapeString(obj.getString("id")));
                    boolean recordExists = cursor.moveToFirst();
                    cursor.close();
                    if (!recordExists) {
                        currentDb.insert(table, null, values1);
                    } else {
                        currentDb.update(table, values1, "Coligue_Attendance_Reason.reason_id = " +
                                DatabaseUtils.sqlEscapeString(obj.getString("id")), null);
                    }
                }catch (Exception e){}
            }
        } else if (table.equals("Block")) {
            for (int i = 0; i < allData.length(); i++) {
                try {
                    JSONObject obj = allData.getJSONObject(i);
                    ContentValues values1 = new ContentValues();
                    // Block rows take id as block_id, and the server key district_id is stored
                    // under dist_id alongside state_id.
                    values1.put("block_id", obj.getString("id"));
                    values1.put("block_name", obj.getString("name"));
                    values1.put("state_id", obj.getString("state_id"));
                    values1.put("dist_id", obj.getString("district_id"));

                    Cursor cursor = this.runQuery("select * from Block where Block.block_id = " +
                            DatabaseUtils.sqlEscapeString(obj.getString("id")));
                    boolean recordExists = cursor.moveToFirst();
                    cursor.close();
                    if (!recordExists) {
                        currentDb.insert(table, null, values1);
                    } else {
                        currentDb.update(table, values1, "Block.block_id = " +
                                DatabaseUtils.sqlEscapeString(obj.getString("id")), null);
                    }
                }catch (Exception e){}
            }
        } else if (table.equals("Designation")) {
            for (int i = 0; i < allData.length(); i++) {
                try {
                    JSONObject obj = allData.getJSONObject(i);
                    ContentValues values1 = new ContentValues();
                    // Designation, Emp_Type and Department follow the State pattern: server id
                    // becomes the UNIQUE natural key and name becomes the display column.
                    values1.put("designation_id", obj.getString("id"));
                    values1.put("designation_name", obj.getString("name"));

                    Cursor cursor = this.runQuery("select * from Designation where Designation.designation_id = " +
                            DatabaseUtils.sqlEscapeString(obj.getString("id")));
                    boolean recordExists = cursor.moveToFirst();
                    cursor.close();
                    if (!recordExists) {
                        currentDb.insert(table, null, values1);
                    } else {
                        currentDb.update(table, values1, "Designation.designation_id = " +
                                DatabaseUtils.sqlEscapeString(obj.getString("id")), null);
                    }
                }catch (Exception e){}
            }
        } else if (table.equals("Emp_Type")) {
            for (int i = 0; i < allData.length(); i++) {
                try {
                    JSONObject obj = allData.getJSONObject(i);
                    ContentValues values1 = new ContentValues();
                    values1.put("emp_type_id", obj.getString("id"));
                    values1.put("emp_type_name", obj.getString("name"));

                    Cursor cursor = this.runQuery("select * from Emp_Type where Emp_Type.emp_type_id = " +
                            DatabaseUtils.sqlEscapeString(obj.getString("id")));
                    boolean recordExists = cursor.moveToFirst();
                    cursor.close();
                    if (!recordExists) {
                        currentDb.insert(table, null, values1);
                    } else {
                        currentDb.update(table, values1, "Emp_Type.emp_type_id = " +
                                DatabaseUtils.sqlEscapeString(obj.getString("id")), null);
                    }
                }catch (Exception e){}
            }
        } else if (table.equals("Department")) {
            for (int i = 0; i < allData.length(); i++) {
                try {
                    JSONObject obj = allData.getJSONObject(i);
                    ContentValues values1 = new ContentValues();
                    values1.put("depart_id", obj.getString("id"));
                    values1.put("depart_name", obj.getString("name"));

                    Cursor cursor = this.runQuery("select * from Department where Department.depart_id = " +
                            DatabaseUtils.sqlEscapeString(obj.getString("id")));
                    boolean recordExists = cursor.moveToFirst();
                    cursor.close();
                    if (!recordExists) {
                        currentDb.insert(table, null, values1);
                    } else {
                        currentDb.update(table, values1, "Department.depart_id = " +
                                DatabaseUtils.sqlEscapeString(obj.getString("id")), null);
                    }
                }catch (Exception e){}
            }
        } else if (table.equals("master_attendance_remark")) {
            // The remark list is replaced, not merged. The table has no unique key, so clearing
            // first is what stops repeated syncs from piling up duplicates. An empty array leaves
            // the table empty, and a null one throws only after the clear has run.
            clearTable("master_attendance_remark");
            for (int i = 0; i < allData.length(); i++) {
                try {
                    JSONObject obj = allData.getJSONObject(i);
                    ContentValues values1 = new ContentValues();
                    values1.put("reason_id", obj.getString("id"));
                    values1.put("remark_text", obj.getString("remark"));
                    // An element that fails to parse or insert is skipped, so after a partial
                    // failure the table holds only the elements that went in.
                    currentDb.insert(table, null, values1);
                }catch (Exception e){}
            }
        } else if (table.equals("user_detail")
                || table.equals("selfi_attendance_table")
                || table.equals("colligue_attendance_table")
                || table.equals("sub_ordinates")
        ) {
            // These tables take the caller's values as one row and ignore allData, which may be
            // null here. A row breaking a UNIQUE or NOT NULL constraint makes insert return -1
            // without throwing.
            currentDb.insert(table, null, values);
        } else if (table.equals("group_photo_attendance_final")) {
            long l = currentDb.insert(table, null, values);
            if (l < 1) {
            } else if (l == 1) {
            } else {
            }
        } else if (table.equals("my_landmarks") || table.equals("designated_employees_list")
                || table.equals("my_notifications")
                || table.equals("master_shift")
                || table.equals("gps_and_other_status") || table.equals("emp_landmarks")
                || table.equals("offline_live_track_record")
                || table.equals("menu_generator")
                || table.equals("menu_generator_office_wise")
                || table.equals("Plan_Expire_Notification")
        ) {
            // Plain append for every table listed above, so the same values passed twice produce
            // two rows wherever the table has no unique column. clearTable can empty one of them
            // before a refill.
            currentDb.insert(table, null, values);
        }

        }

    /**
     * A null where clause deletes every row. SQLite keeps the AUTOINCREMENT counter for the table,
     * so ids of rows inserted afterwards continue past the highest id ever used rather than
     * restarting at 1.
     */
    public void clearTable(String table) {
        currentDb = this.getWritableDatabase();
        currentDb.delete(table, null, null);
    }


    /**
     * conditions is raw WHERE text with no bind arguments, so any value inside it must already be
     * quoted and escaped, as in emp_id = '12'. A null conditions updates every row of the table.
     */
    public void updateRows(String table, ContentValues values, String conditions) {
        currentDb = this.getWritableDatabase();
        currentDb.update(table, values, conditions, null);
    }


    /**
     * Single-reason form of the Coligue_Attendance_Reason branch of upsertRecords. There is no try
     * here, so a database error reaches the caller instead of being swallowed.
     */
    public void upsertColigueReason(String reason_id, String reason_name) {
        currentDb = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("reason_id", reason_id);
        values.put("reason_name", reason_name);
        Cursor cursor = this.runQuery("select * from Coligue_Attendance_Reason where Coligue_Attendance_Reason.reason_id = " +
                DatabaseUtils.sqlEscapeString(String.valueOf(reason_id)));
        // The lookup decides between insert and update exactly as in upsertRecords, keyed on the
        // UNIQUE reason_id column.
        boolean recordExists = cursor.moveToFirst();
        cursor.close();
        if (!recordExists) {
            currentDb.insert("Coligue_Attendance_Reason", null, values);
        } else {
            currentDb.update("Coligue_Attendance_Reason", values,
                    "Coligue_Attendance_Reason.reason_id = " +
                            DatabaseUtils.sqlEscapeString(String.valueOf(reason_id)), null);
        }
    }


    /**
     * Runs raw SQL with the given bind arguments, if any, and returns the open cursor. The caller
     * owns it and must close it. Any value embedded in the query itself must already be escaped,
     * for example with DatabaseUtils.sqlEscapeString as the upsert paths do.
     */
    public Cursor runQuery(String query, String... args) {
        currentDb = this.getReadableDatabase();
        // args fill ? placeholders in order, so runQuery("select * from State where state_id = ?",
        // "7") needs no escaping. Called without args, the varargs array is simply empty.
        Cursor selectQuery = currentDb.rawQuery(query, args);
        return selectQuery;
    }


    /**
     * Despite the parameter name, the value is compared with the id column, concatenated unquoted.
     * For example "42" yields offline_live_track_record.id =42 and removes that one row.
     */
    public void deleteLiveTrackRecord(String modifiedDate) {
        currentDb = this.getWritableDatabase();
        currentDb.delete("offline_live_track_record", " offline_live_track_record.id =" + modifiedDate, null);
    }


    public void deleteExpiredPlanNotifications(String createdDate) {
        currentDb = this.getWritableDatabase();
        // The argument is concatenated as a bare SQL operand, so a text date must arrive with its
        // own quotes to be compared as a string. Rows whose created_date is NULL never satisfy the
        // comparison and are kept.
        currentDb.execSQL("delete from Plan_Expire_Notification where Plan_Expire_Notification.created_date < " + createdDate);
    }
}
