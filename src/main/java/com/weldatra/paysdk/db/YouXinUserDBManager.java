/*
 * Stores user accounts (username, password, login time and four "1"/"0" flags) in two tables of
 * the same shape, USER and Tourist, inside a SQLite file named yxsdk.db under
 * MCHConstant.YXGameSDK_File_Root_Path + "/yxsdk/". The singleton must get init(Context) before
 * any other call, because init sets the helper and the context that every method reads. init
 * creates the tables, merges rows from a second copy under the app's external files directory when
 * write-storage permission is held, fills empty flag columns, and converts or deletes
 * tourist-marked USER rows. Each public method opens the database through the shared helper, does
 * one job and closes it. Most writes then copy the root-path file over the external copy when
 * permission is granted, so that copy is the one merged on the next init.
 */
package com.weldatra.paysdk.db;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.YXGameFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Data-access singleton for the account tables; flags are kept as the text "1" or "0" and
 * loginTime as a decimal string of System.currentTimeMillis().
 */
public class YouXinUserDBManager {

    private static final String TABLE_NAME_Normal = "USER";
    /**
     * Uses "if not exists", so init can run this on every start without failing on a database that
     * already has the table; every column besides id is text.
     */
    private static final String CREATE_TABLE_Normal = "create table if not exists " + TABLE_NAME_Normal
            + "(id integer primary key autoincrement, username text, password text,"
            + "loginTime text, isTourist text, isBind text, isPhone text, isSMRZSuccess text)";

    private static final String TABLE_NAME_Tourist = "Tourist";
    /**
     * Same columns as USER, so the read loops and update statements for both tables differ only in
     * the table name.
     */
    private static final String CREATE_TABLE_Tourist = "create table if not exists " + TABLE_NAME_Tourist
            + "(id integer primary key autoincrement, username text, password text,"
            + "loginTime text, isTourist text, isBind text, isPhone text, isSMRZSuccess text)";
    /**
     * Shared handle that each method reassigns from the helper and closes before returning, so no
     * connection is held between calls.
     */
    private SQLiteDatabase db;
    /**
     * Set only in init, and every other method dereferences it, so calling anything before init
     * throws a NullPointerException.
     */
    private YXBaseDbHelper dbDatabaseHelper;
    /**
     * Holds the single instance once getInstance has created it.
     */
    public static YouXinUserDBManager userDBManager;
    /**
     * Set in init; used for the storage-permission check and to find the external files directory
     * for the mirrored copy.
     */
    private Context context;

    /**
     * Lazily creates the instance on first call and returns the same one after that; getting it
     * does not initialize the database, so init must still be called.
     */
    public static YouXinUserDBManager getInstance() {
        if (userDBManager == null) {
            userDBManager = new YouXinUserDBManager();
        }
        return userDBManager;
    }

    /**
     * Private so the only way to get an instance is getInstance.
     */
    private YouXinUserDBManager() {

    }

    /**
     * 判断文件是否存在
     */
    private boolean fileIsExists(String strFile) {
        // Returns true only when the path names an existing file or directory; any exception from
        // File, such as a null path, gives false.
        boolean flag = false;
        try {
            File f = new File(strFile);
            if (f.exists()) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * Runs setup in a fixed order: create tables in the main file, merge the external copy into it
     * if permitted, fill empty flag columns, then rewrite tourist-marked USER rows; the later
     * steps read the tables the first step creates.
     */
    public void init(Context context) {
        Log.i("youxin","注册成功后添加数据库用户3");
        // The context is stored before anything else because the merge step below calls add
        // methods that read it for their own permission check.
        this.context = context;
        //初始化数据库
        String db_path = MCHConstant.YXGameSDK_File_Root_Path + "/yxsdk/";
        Log.d("kxd", "YXGameSDK_db_path = " + db_path);
        Log.d("kxd", "Environment_db_path = " + context.getExternalFilesDir(null).getAbsolutePath() + "/yxsdk/");
        // Both branches build the helper on the same path, open it writable, run both CREATE TABLE
        // statements and close, so the result is the same whether the file was there or not; only
        // the log lines differ.
        if (fileIsExists(db_path + "yxsdk.db")) {
            Log.i("youxin","注册成功后添加数据库用户4");
            Log.d("youxin", "数据库开始2 ");
            dbDatabaseHelper = new YXBaseDbHelper(context, db_path);
            db = dbDatabaseHelper.getWritableDatabase();
            db.execSQL(CREATE_TABLE_Normal);
            db.execSQL(CREATE_TABLE_Tourist);
            db.close();
        } else {
            Log.i("youxin","注册成功后添加数据库用户5");
        	Log.i("youxin","创建数据库1");
            dbDatabaseHelper = new YXBaseDbHelper(context, db_path);
            Log.i("youxin","创建数据库5");
            db = dbDatabaseHelper.getWritableDatabase();
            Log.i("youxin","创建数据库6");
            db.execSQL(CREATE_TABLE_Normal);
            Log.i("youxin","创建数据库7");
            db.execSQL(CREATE_TABLE_Tourist);
            Log.i("youxin","创建数据库8");
            db.close();
        }

        //有存储权限时，把外部存储中旧数据库的用户信息合并到数据库里
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //已经授权了权限，执行方法
            String old_db_path = context.getExternalFilesDir(null).getAbsolutePath() + "/yxsdk/";
            // Decides on the existence of the root-path file, then opens the helper on the
            // external-files directory in old_db_path; the merge reads from that external
            // database.
            if (fileIsExists(db_path + "yxsdk.db")) {
                YXBaseDbHelper old_dbDatabaseHelper = new YXBaseDbHelper(context, old_db_path);
                SQLiteDatabase old_db;
                try {
                    // Everything that touches the external database is inside this try, so a
                    // failure here is only logged and init goes on to the default-filling and
                    // tourist steps.
                    old_db = old_dbDatabaseHelper.getWritableDatabase();
                    //添加新的字段 isPhone
                    if (!checkColumnExist(old_db, "isPhone")) {
                        addColumnToTable(old_db, "isPhone");
                    }
                    //添加新的字段 isSMRZSuccess
                    if (!checkColumnExist(old_db, "isSMRZSuccess")) {
                        addColumnToTable(old_db, "isSMRZSuccess");
                    }

                    // Makes sure both tables exist in the external database so the SELECTs in
                    // startMergeData do not fail on a file that has only one of them.
                    old_db.execSQL(CREATE_TABLE_Normal);
                    old_db.execSQL(CREATE_TABLE_Tourist);
                    // Copies every external row into the main tables through the add-with-time
                    // methods, so rows already present by username are updated and new ones
                    // inserted, keeping the external loginTime; old_db is closed inside this call.
                    startMergeData(old_db);
                } catch (Exception e) {
                    // Any exception, such as a non-numeric loginTime or a null flag in the
                    // external rows, stops the merge at that row; rows already merged stay in the
                    // main database.
                    Log.e("kxd", "db Exception + " + e.getMessage());
                }
            }
        }

        // Runs before handleOldTourist because that method calls equals on isPhone and
        // isSMRZSuccess, which would throw on a null left by a row written before those columns
        // existed.
        fillNewColumnDefaults();
        // Runs last, after merged rows are in USER, so tourist rows brought in from the external
        // copy are converted or deleted as well.
        handleOldTourist();
    }


    /**
     * Scans every USER row and, where isPhone or isSMRZSuccess is null, sets both to "0"; a row
     * with isPhone "1" and isSMRZSuccess null ends up with isPhone "0" as well.
     */
    private void fillNewColumnDefaults() {
        db = dbDatabaseHelper.getWritableDatabase();
        // Reads the main database through the helper, which is never closed here, so reopening
        // after init's db.close() works.
        Cursor cursor = db.rawQuery("select * from USER", null);
        cursor.moveToFirst();
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        while (!cursor.isAfterLast()) {
            int isPhoneIndex = cursor.getColumnIndex("isPhone");
            int isSMRZSuccessIndex = cursor.getColumnIndex("isSMRZSuccess");
            // The update matches by username, so every row sharing that name is set to "0" on both
            // columns, not only the row under the cursor.
            if (cursor.getString(isPhoneIndex) == null || cursor.getString(isSMRZSuccessIndex) == null) {
                //update
                db.execSQL("update USER set " +
                        "isPhone=? , " +
                        "isSMRZSuccess=? " +
                        "where username=?", new Object[]{"0", "0", cursor.getString(cursor.getColumnIndex("username"))});
            }

            cursor.moveToNext();
        }
        cursor.close();

        db.close();
    }

    /**
     * 处理USER表中标记为游客的记录：用户名长度为32的删除，其余的更新为非游客
     */
    private void handleOldTourist() {
        // Turns tourist-marked USER rows into plain accounts: rows whose username is exactly 32
        // characters are deleted, and the rest get password "0", a fresh loginTime, isTourist "0"
        // and their own isBind, isPhone and isSMRZSuccess values.
        db = dbDatabaseHelper.getWritableDatabase();

        // Rows are gathered into a list first and changed only after the scan, so the deletes and
        // updates do not run while the cursor is reading the same rows.
        List<YouXinUserInfo> userInfoList = new ArrayList<YouXinUserInfo>();
        //查询游客
        Cursor cursor = db.rawQuery("select * from USER where " +
                "isTourist=?", new String[]{"1"});
        // Only rows whose isTourist is exactly the text "1" are selected, so a row holding null or
        // "0" is left alone.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String username = cursor.getString(cursor.getColumnIndex("username"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            String loginTime = cursor.getString(cursor.getColumnIndex("loginTime"));
            String isTourist = cursor.getString(cursor.getColumnIndex("isTourist"));
            String isBind = cursor.getString(cursor.getColumnIndex("isBind"));
            String isPhone = cursor.getString(cursor.getColumnIndex("isPhone"));
            String isSMRZSuccess = cursor.getString(cursor.getColumnIndex("isSMRZSuccess"));

            YouXinUserInfo info = new YouXinUserInfo();
            info.setUsername(username);
            info.setPassword(password);
            // loginTime must be a decimal long; a null or non-numeric value throws
            // NumberFormatException here, and nothing in init catches it.
            info.setLogintime(Long.parseLong(loginTime));

            // Each flag becomes true only for the exact text "1"; any other text, such as "0" or
            // "2", gives false, and null throws a NullPointerException.
            if (isBind.equals("1")) {
                info.setBind(true);
            } else {
                info.setBind(false);
            }

            if (isTourist.equals("1")) {
                info.setTourist(true);
            } else {
                info.setTourist(false);
            }

            if (isPhone.equals("1")) {
                info.setIsPhone(true);
            } else {
                info.setIsPhone(false);
            }

            if (isSMRZSuccess.equals("1")) {
                info.setIsSMRZSuccess(true);
            } else {
                info.setIsSMRZSuccess(false);
            }

            userInfoList.add(info);

            cursor.moveToNext();
        }

        if (cursor != null && userInfoList.size() > 0) {
            // Example: a 32-character username is removed from USER, while an 11-character one
            // stays with isTourist set to "0" and loginTime set to the current millis.
            for (int i = 0; i < userInfoList.size(); i++) {
                //用户名长度为32的游客直接删除
                if (userInfoList.get(i).getUsername().length() == 32) {
                    // Deletes every USER row with that username, tourist-marked or not.
                    db.delete("USER", "username = ?", new String[]{userInfoList.get(i).getUsername()});
                } else {
                    //否则更新这个游客
                    db.execSQL("update USER set " +
                            "password=? , " +
                            "loginTime=? , " +
                            "isTourist=? , " +
                            "isBind=? , " +
                            "isPhone=? , " +
                            "isSMRZSuccess=? " +
                            "where username=?", new Object[]{"0", System.currentTimeMillis() + "", "0", userInfoList.get(i).isBind() ? "1" : "0", userInfoList.get(i).isPhone() ? "1" : "0", userInfoList.get(i).isSMRZSuccess() ? "1" : "0", userInfoList.get(i).getUsername()});
                }
            }
        }
        cursor.close();

        db.close();
    }

    /****************************************
     * User
     ************************************/
    //更新普通用户数据信息
    public void updateNormalUserInfo(String username, String password, String isTourist, String isBind, String isPhone, String isSMRZSuccess) {
        // Overwrites all columns except username in every USER row whose username matches,
        // stamping loginTime with the current millis; with no match, nothing changes and nothing
        // is inserted.
        db = dbDatabaseHelper.getWritableDatabase();
        //update
        db.execSQL("update " + TABLE_NAME_Normal + " set " +
                "password=? , " +
                "loginTime=? , " +
                "isTourist=? , " +
                "isBind=? , " +
                "isPhone=? , " +
                "isSMRZSuccess=? " +
                "where username=?", new Object[]{password, System.currentTimeMillis() + "", isTourist, isBind, isPhone, isSMRZSuccess, username});

        // The database is closed before the file is copied, so the copy reads a file with no open
        // handle from this method.
        db.close();

        // With write-storage permission, copies the root-path yxsdk.db over the external-files
        // yxsdk.db; without permission the external copy is left as it was.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //已经授权了权限，把数据库复制到外部存储
            YXGameFileTool.copyFile(MCHConstant.YXGameSDK_File_Root_Path + "/yxsdk/yxsdk.db", context.getExternalFilesDir(null).getAbsolutePath() + "/yxsdk/yxsdk.db");
        }

    }

    /**
     * 使用传入的登录时间
     */
    //更新普通用户数据信息
    public void updateNormalUserInfoWithTime(String username, String password, String isTourist, String isBind, String isPhone, String isSMRZSuccess, String loginTime) {
        // Same as updateNormalUserInfo except that loginTime is taken from the caller, which lets
        // startMergeData keep the time recorded in the external copy.
        db = dbDatabaseHelper.getWritableDatabase();
        //update
        db.execSQL("update " + TABLE_NAME_Normal + " set " +
                "password=? , " +
                "loginTime=? , " +
                "isTourist=? , " +
                "isBind=? , " +
                "isPhone=? , " +
                "isSMRZSuccess=? " +
                "where username=?", new Object[]{password, loginTime, isTourist, isBind, isPhone, isSMRZSuccess, username});

        db.close();

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //已经授权了权限，把数据库复制到外部存储
            YXGameFileTool.copyFile(MCHConstant.YXGameSDK_File_Root_Path + "/yxsdk/yxsdk.db", context.getExternalFilesDir(null).getAbsolutePath() + "/yxsdk/yxsdk.db");
        }
    }

    //更新游客数据信息
    public void updateTouristUserInfo(String username, String password, String isTourist, String isBind, String isPhone, String isSMRZSuccess) {
        // Tourist-table version of updateNormalUserInfo: it matches rows by username, changes no
        // row if none match, and stamps loginTime with the current millis.
        db = dbDatabaseHelper.getWritableDatabase();
        //update
        db.execSQL("update " + TABLE_NAME_Tourist + " set " +
                "password=? , " +
                "loginTime=? , " +
                "isTourist=? , " +
                "isBind=? , " +
                "isPhone=? , " +
                "isSMRZSuccess=? " +
                "where username=?", new Object[]{password, System.currentTimeMillis() + "", isTourist, isBind, isPhone, isSMRZSuccess, username});
        db.close();

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //已经授权了权限，把数据库复制到外部存储
            YXGameFileTool.copyFile(MCHConstant.YXGameSDK_File_Root_Path + "/yxsdk/yxsdk.db", context.getExternalFilesDir(null).getAbsolutePath() + "/yxsdk/yxsdk.db");
        }
    }

    //更新游客数据信息
    public void updateTouristUserInfoWithTime(String username, String password, String isTourist, String isBind, String isPhone, String isSMRZSuccess, String loginTime) {
        // Tourist-table update that stores the caller's loginTime as given; startMergeData reaches
        // it through addTouristUserInfoWithTime for usernames already present.
        db = dbDatabaseHelper.getWritableDatabase();
        //update
        db.execSQL("update " + TABLE_NAME_Tourist + " set " +
                "password=? , " +
                "loginTime=? , " +
                "isTourist=? , " +
                "isBind=? , " +
                "isPhone=? , " +
                "isSMRZSuccess=? " +
                "where username=?", new Object[]{password, loginTime, isTourist, isBind, isPhone, isSMRZSuccess, username});
        db.close();

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //已经授权了权限，把数据库复制到外部存储
            YXGameFileTool.copyFile(MCHConstant.YXGameSDK_File_Root_Path + "/yxsdk/yxsdk.db", context.getExternalFilesDir(null).getAbsolutePath() + "/yxsdk/yxsdk.db");
        }
    }

    //添加用户数据信息
    public void addNormalUserInfo(String username, String password, String isTourist, String isBind, String isPhone, String isSMRZSuccess) {
        // Inserts a USER row when no row has this username and otherwise updates the existing
        // ones, so repeated calls for one username do not add duplicate rows.
        Log.i("youxin","注册成功后添加数据库用户2");
    	// The lookup returns a cursor on the first match, or null when there is none; only whether
    	// it is null is used here.
    	if (searchNormalUserInfoByUserName(username) == null) {
            Log.d("youxin", "not found");
            db = dbDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("loginTime", System.currentTimeMillis() + "");

            values.put("isTourist", isTourist);
            values.put("isBind", isBind);
            values.put("isPhone", isPhone);
            values.put("isSMRZSuccess", isSMRZSuccess);

            // The insert goes through ContentValues, so loginTime is stored as the current millis
            // turned into text, e.g. 1700000000000 becomes "1700000000000".
            db.insert(TABLE_NAME_Normal, null, values);
            db.close();
        } else {
            Log.d("youxin", "found");
            // The update path stamps the current time as well, so in both branches loginTime ends
            // up as the time of this call.
            updateNormalUserInfo(username, password, isTourist, isBind, isPhone, isSMRZSuccess);
        }

        // The copy runs on both branches; when the update path was taken, updateNormalUserInfo has
        // already copied once and this copies the same file again.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //已经授权了权限，把数据库复制到外部存储
            YXGameFileTool.copyFile(MCHConstant.YXGameSDK_File_Root_Path + "/yxsdk/yxsdk.db", context.getExternalFilesDir(null).getAbsolutePath() + "/yxsdk/yxsdk.db");
        }
    }

    /**
     * 使用传入的登录时间
     */
    //添加用户数据信息
    public void addNormalUserInfoWithTime(String username, String password, String isTourist, String isBind, String isPhone, String isSMRZSuccess, String loginTime) {
        // Insert-or-update into USER that keeps the caller's loginTime on both branches;
        // startMergeData calls it once for each external USER row.
        if (searchNormalUserInfoByUserName(username) == null) {
            Log.d("kxd", "not found");
            db = dbDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("loginTime", loginTime);

            values.put("isTourist", isTourist);
            values.put("isBind", isBind);
            values.put("isPhone", isPhone);
            values.put("isSMRZSuccess", isSMRZSuccess);

            db.insert(TABLE_NAME_Normal, null, values);
            db.close();
        } else {
            Log.d("kxd", "found");
            updateNormalUserInfoWithTime(username, password, isTourist, isBind, isPhone, isSMRZSuccess, loginTime);
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //已经授权了权限，把数据库复制到外部存储
            YXGameFileTool.copyFile(MCHConstant.YXGameSDK_File_Root_Path + "/yxsdk/yxsdk.db", context.getExternalFilesDir(null).getAbsolutePath() + "/yxsdk/yxsdk.db");
        }
    }

    //添加游客数据信息
    public void addTouristUserInfo(String username, String password, String isTourist, String isBind, String isPhone, String isSMRZSuccess) {
        // Insert-or-update keyed on username in the Tourist table, stamping the current millis as
        // loginTime on both branches.
        if (searchTouristUserInfoByUserName(username) == null) {
            Log.d("youxin", "not found");
            db = dbDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("loginTime", System.currentTimeMillis() + "");

            values.put("isTourist", isTourist);
            values.put("isBind", isBind);
            values.put("isPhone", isPhone);
            values.put("isSMRZSuccess", isSMRZSuccess);

            db.insert(TABLE_NAME_Tourist, null, values);
            db.close();
        } else {
            Log.d("youxin", "found");
            updateTouristUserInfo(username, password, isTourist, isBind, isPhone, isSMRZSuccess);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //已经授权了权限，把数据库复制到外部存储
            YXGameFileTool.copyFile(MCHConstant.YXGameSDK_File_Root_Path + "/yxsdk/yxsdk.db", context.getExternalFilesDir(null).getAbsolutePath() + "/yxsdk/yxsdk.db");
        }
    }

    /**
     * 使用传入的登录时间
     */
    //添加游客数据信息
    public void addTouristUserInfoWithTime(String username, String password, String isTourist, String isBind, String isPhone, String isSMRZSuccess, String loginTime) {
        // Insert-or-update into Tourist that keeps the caller's loginTime; startMergeData uses it
        // for each external Tourist row.
        if (searchTouristUserInfoByUserName(username) == null) {
            Log.d("kxd", "not found");
            db = dbDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("loginTime", loginTime);

            values.put("isTourist", isTourist);
            values.put("isBind", isBind);
            values.put("isPhone", isPhone);
            values.put("isSMRZSuccess", isSMRZSuccess);

            db.insert(TABLE_NAME_Tourist, null, values);
            db.close();
        } else {
            Log.d("kxd", "found");
            updateTouristUserInfoWithTime(username, password, isTourist, isBind, isPhone, isSMRZSuccess, loginTime);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //已经授权了权限，把数据库复制到外部存储
            YXGameFileTool.copyFile(MCHConstant.YXGameSDK_File_Root_Path + "/yxsdk/yxsdk.db", context.getExternalFilesDir(null).getAbsolutePath() + "/yxsdk/yxsdk.db");
        }
    }

    //添加用户数据信息
    public void addUserInfoFromXml(String username, String password, String loginTime, String isTourist, String isBind, String isPhone, String isSMRZSuccess) {
        // Inserts into USER only when the username is absent; unlike the other add methods, an
        // existing row is left unchanged, no update runs and the file is not copied to external
        // storage.
        if (searchNormalUserInfoByUserName(username) == null) {
            Log.d("youxin", "not found");
            db = dbDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("loginTime", loginTime);

            values.put("isTourist", isTourist);
            values.put("isBind", isBind);
            values.put("isPhone", isPhone);
            values.put("isSMRZSuccess", isSMRZSuccess);

            db.insert(TABLE_NAME_Normal, null, values);
            db.close();
        } else {
            // A username that already exists is only logged, so the values passed in are dropped.
            Log.d("youxin", "found");
        }
    }

    /**
     * 判断表是否是空的
     */
    public boolean checkTableIsEmpty() {
        // Returns true only when both USER and Tourist have no rows; it checks Tourist only after
        // USER is found empty.
        db = dbDatabaseHelper.getWritableDatabase();
        // The loop that follows only walks the cursor to its end, and the decision uses getCount,
        // the number of rows the query returned.
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Normal, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        //user表中没有数据
        if (cursor.getCount() == 0) {
            Log.d("youxin", "checkTableIsEmpty" + " " + "user" + "表中没有数据");

            // Reached only when USER is empty, so the method opens the database a second time just
            // to count Tourist rows.
            db = dbDatabaseHelper.getWritableDatabase();
            Cursor cursorTourist = db.rawQuery("select * from " + TABLE_NAME_Tourist, null);
            cursorTourist.moveToFirst();
            while (!cursorTourist.isAfterLast()) {
                cursorTourist.moveToNext();
            }
            cursorTourist.close();
            db.close();

            // Example: 0 rows in USER and 2 in Tourist gives false; 0 and 0 gives true.
            if (cursorTourist.getCount() == 0) {
                Log.d("youxin", "checkTableIsEmpty" + " " + TABLE_NAME_Tourist + "表中没有数据");

                return true;
            } else {
                Log.d("youxin", "checkTableIsEmpty" + " " + TABLE_NAME_Tourist + "表中有数据, count = " + cursorTourist.getCount());

                return false;
            }
        }
        //user表中有数据
        else {
            Log.d("youxin", "checkTableIsEmpty" + " " + "user" + "表中有数据, count = " + cursor.getCount());
            return false;
        }
    }

    //获取普通的用户账户信息
    public List<YouXinUserInfo> getAllNormalUserInfo() {
        // Builds one YouXinUserInfo for each USER row in query order; Tourist is not read.
        List<YouXinUserInfo> userInfoList = new ArrayList<YouXinUserInfo>();
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Normal, null);
        //cursor的初始位置不是第一个,要添加 cursor.moveToFirst();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String username = cursor.getString(cursor.getColumnIndex("username"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            String loginTime = cursor.getString(cursor.getColumnIndex("loginTime"));
            String isTourist = cursor.getString(cursor.getColumnIndex("isTourist"));
            String isBind = cursor.getString(cursor.getColumnIndex("isBind"));
            String isPhone = cursor.getString(cursor.getColumnIndex("isPhone"));
            String isSMRZSuccess = cursor.getString(cursor.getColumnIndex("isSMRZSuccess"));

            YouXinUserInfo info = new YouXinUserInfo();
            info.setUsername(username);
            info.setPassword(password);
            // A null or non-numeric loginTime throws here and ends the whole call, so no partial
            // list is returned.
            info.setLogintime(Long.parseLong(loginTime));

            // "1" maps to true and any other text to false; a null in isBind, isTourist, isPhone
            // or isSMRZSuccess throws a NullPointerException, which fillNewColumnDefaults prevents
            // for the last two.
            if (isBind.equals("1")) {
                info.setBind(true);
            } else {
                info.setBind(false);
            }

            if (isTourist.equals("1")) {
                info.setTourist(true);
            } else {
                info.setTourist(false);
            }

            if (isPhone.equals("1")) {
                info.setIsPhone(true);
            } else {
                info.setIsPhone(false);
            }

            if (isSMRZSuccess.equals("1")) {
                info.setIsSMRZSuccess(true);
            } else {
                info.setIsSMRZSuccess(false);
            }
            userInfoList.add(info);
            cursor.moveToNext();
        }
        // The cursor is still read after this close, through getCount below, and is closed only at
        // the end.
        db.close();

        // An empty USER table gives null rather than an empty list, so callers must check for null
        // before iterating; e.g. 3 rows give a list of 3.
        if (cursor.getCount() == 0) {
            Log.d("youxin", "getAllUserInfo" + " " + "表中没有数据");
            userInfoList = null;
        } else {
            Log.d("youxin", "getAllUserInfo" + " " + "表中有数据, count = " + cursor.getCount());
        }
        cursor.close();
        return userInfoList;
    }

    //获取普通用户和游客的用户账户信息
    public List<YouXinUserInfo> getAllUserInfo() {
        // Returns USER rows first and Tourist rows after them in one list; the isTourist field of
        // each entry comes from the row's own column, not from the table it was read from.
        List<YouXinUserInfo> userInfoList = new ArrayList<YouXinUserInfo>();
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Normal, null);
        //cursor的初始位置不是第一个,要添加 cursor.moveToFirst();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String username = cursor.getString(cursor.getColumnIndex("username"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            String loginTime = cursor.getString(cursor.getColumnIndex("loginTime"));
            String isTourist = cursor.getString(cursor.getColumnIndex("isTourist"));
            String isBind = cursor.getString(cursor.getColumnIndex("isBind"));
            String isPhone = cursor.getString(cursor.getColumnIndex("isPhone"));
            String isSMRZSuccess = cursor.getString(cursor.getColumnIndex("isSMRZSuccess"));

            YouXinUserInfo info = new YouXinUserInfo();
            info.setUsername(username);
            info.setPassword(password);
            info.setLogintime(Long.parseLong(loginTime));

            if (isBind.equals("1")) {
                info.setBind(true);
            } else {
                info.setBind(false);
            }

            if (isTourist.equals("1")) {
                info.setTourist(true);
            } else {
                info.setTourist(false);
            }

            if (isPhone.equals("1")) {
                info.setIsPhone(true);
            } else {
                info.setIsPhone(false);
            }

            if (isSMRZSuccess.equals("1")) {
                info.setIsSMRZSuccess(true);
            } else {
                info.setIsSMRZSuccess(false);
            }
            userInfoList.add(info);
            cursor.moveToNext();
        }
        db.close();

        // The database is reopened for the Tourist query because it was closed after the USER
        // scan.
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursorTourist = db.rawQuery("select * from " + TABLE_NAME_Tourist, null);
        //cursor的初始位置不是第一个,要添加 cursor.moveToFirst();
        cursorTourist.moveToFirst();
        while (!cursorTourist.isAfterLast()) {
            String username = cursorTourist.getString(cursorTourist.getColumnIndex("username"));
            String password = cursorTourist.getString(cursorTourist.getColumnIndex("password"));
            String loginTime = cursorTourist.getString(cursorTourist.getColumnIndex("loginTime"));
            String isTourist = cursorTourist.getString(cursorTourist.getColumnIndex("isTourist"));
            String isBind = cursorTourist.getString(cursorTourist.getColumnIndex("isBind"));
            String isPhone = cursorTourist.getString(cursorTourist.getColumnIndex("isPhone"));
            String isSMRZSuccess = cursorTourist.getString(cursorTourist.getColumnIndex("isSMRZSuccess"));

            YouXinUserInfo info = new YouXinUserInfo();
            info.setUsername(username);
            info.setPassword(password);
            info.setLogintime(Long.parseLong(loginTime));

            if (isBind.equals("1")) {
                info.setBind(true);
            } else {
                info.setBind(false);
            }

            if (isTourist.equals("1")) {
                info.setTourist(true);
            } else {
                info.setTourist(false);
            }

            if (isPhone.equals("1")) {
                info.setIsPhone(true);
            } else {
                info.setIsPhone(false);
            }

            if (isSMRZSuccess.equals("1")) {
                info.setIsSMRZSuccess(true);
            } else {
                info.setIsSMRZSuccess(false);
            }
            userInfoList.add(info);
            cursorTourist.moveToNext();
        }
        db.close();


        // null is returned only when both tables are empty; e.g. 2 USER rows and 1 Tourist row
        // give a list of 3 and log "2,1".
        if (cursor.getCount() == 0 && cursorTourist.getCount() == 0) {
            Log.d("youxin", "getAllUserInfo" + " " + "表中没有数据");
            userInfoList = null;
        } else {
            Log.d("youxin", "getAllUserInfo" + " " + "表中有数据, count = " + cursor.getCount() + "," + cursorTourist.getCount());
        }
        cursor.close();
        cursorTourist.close();
        return userInfoList;
    }

    //通过用户名查找数据库用户
    public Cursor searchNormalUserInfoByUserName(String username) {
        // Returns a cursor already on the first row whose username matches, or null when none
        // does; the returned cursor is left open, and closing it is up to the caller.
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Normal + " where " +
                "username=?", new String[]{username});
        //cursor的初始位置不是第一个,要添加 cursor.moveToFirst();
        cursor.moveToFirst();
        // After moveToFirst, isAfterLast is true only for an empty result, so this test means at
        // least one row matched.
        if (!cursor.isAfterLast()) {
            db.close();
            return cursor;
        } else {
            db.close();
            return null;
        }
    }

    /**
     * Tourist-table version of searchNormalUserInfoByUserName: it returns an open cursor on the
     * first match, or null when no row matches.
     */
    public Cursor searchTouristUserInfoByUserName(String username) {
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Tourist + " where " +
                "username=?", new String[]{username});
        //cursor的初始位置不是第一个,要添加 cursor.moveToFirst();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            db.close();
            return cursor;
        } else {
            db.close();
            return null;
        }
    }

    //删除用户配置信息
    public void deleteUserInfo(String username) {
        // Deletes every USER row with the given username; with no match nothing is removed, but
        // the external copy is still refreshed when permission is granted.
        db = dbDatabaseHelper.getWritableDatabase();
        db.delete(TABLE_NAME_Normal, "username = ?", new String[]{username});
        db.close();

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //已经授权了权限，把数据库复制到外部存储
            YXGameFileTool.copyFile(MCHConstant.YXGameSDK_File_Root_Path + "/yxsdk/yxsdk.db", context.getExternalFilesDir(null).getAbsolutePath() + "/yxsdk/yxsdk.db");
        }
    }

    /**
     * Deletes matching rows from Tourist only; USER rows with the same username stay.
     */
    public void deleteTouristUserInfo(String username) {
        db = dbDatabaseHelper.getWritableDatabase();
        db.delete(TABLE_NAME_Tourist, "username = ?", new String[]{username});
        db.close();

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //已经授权了权限，把数据库复制到外部存储
            YXGameFileTool.copyFile(MCHConstant.YXGameSDK_File_Root_Path + "/yxsdk/yxsdk.db", context.getExternalFilesDir(null).getAbsolutePath() + "/yxsdk/yxsdk.db");
        }
    }

    /**
     * Looks only at the USER table of the database passed in, which init gives as the external
     * database, not the main one.
     */
    private boolean checkColumnExist(SQLiteDatabase db, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        // LIMIT 0 returns no rows but still gives the cursor the table's column names, so
        // getColumnIndex returns -1 exactly when the column is absent.
        try {
            //只查询列信息，不取数据行
            cursor = db.rawQuery("SELECT * FROM "
                    + TABLE_NAME_Normal + " LIMIT 0", null);
            // If the query throws, for example because USER does not exist yet, the empty catch
            // leaves result false, and init then tries to add the column.
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {

        } finally {
            // The cursor is closed in finally so it is released whether the query worked or threw.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    //增加字段到表中
    private void addColumnToTable(SQLiteDatabase db, String newColumn) {
        //需要改成0，否则会显示null
        db.execSQL("alter table " + TABLE_NAME_Normal + " add " + newColumn + " text default 0");
    }

    /**
     * 将之前的数据库文件中的数据合并到最新版的数据库文件中
     *
     * @param old_db
     */
    private void startMergeData(SQLiteDatabase old_db) {
        // Reads all rows of the external USER table and hands each to addNormalUserInfoWithTime,
        // which writes to the main database through the helper, not to old_db.
        Cursor cursor = old_db.rawQuery("select * from " + TABLE_NAME_Normal, null);
        //cursor的初始位置不是第一个,要添加 cursor.moveToFirst();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String username = cursor.getString(cursor.getColumnIndex("username"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            String loginTime = cursor.getString(cursor.getColumnIndex("loginTime"));
            String isTourist = cursor.getString(cursor.getColumnIndex("isTourist"));
            String isBind = cursor.getString(cursor.getColumnIndex("isBind"));
            String isPhone = cursor.getString(cursor.getColumnIndex("isPhone"));
            String isSMRZSuccess = cursor.getString(cursor.getColumnIndex("isSMRZSuccess"));

            YouXinUserInfo info = new YouXinUserInfo();
            info.setUsername(username);
            info.setPassword(password);
            // loginTime goes through Long.parseLong and back to text for the add call, so
            // "1700000000000" arrives unchanged, while a non-numeric value throws and ends the
            // merge.
            info.setLogintime(Long.parseLong(loginTime));

            if (isBind.equals("1")) {
                info.setBind(true);
            } else {
                info.setBind(false);
            }

            if (isTourist.equals("1")) {
                info.setTourist(true);
            } else {
                info.setTourist(false);
            }

            if (isPhone.equals("1")) {
                info.setIsPhone(true);
            } else {
                info.setIsPhone(false);
            }

            if (isSMRZSuccess.equals("1")) {
                info.setIsSMRZSuccess(true);
            } else {
                info.setIsSMRZSuccess(false);
            }

            // The isTourist, isBind, isPhone and isSMRZSuccess values are passed as the raw
            // strings read, not the booleans set on info, so values other than "0" and "1" are
            // copied as they are.
            addNormalUserInfoWithTime(username, password, isTourist, isBind, isPhone, isSMRZSuccess, info.getLogintime() + "");

            cursor.moveToNext();
        }

        // Tourist rows are merged after all USER rows, each through addTouristUserInfoWithTime, so
        // an external tourist with an existing username updates the main Tourist row.
        Cursor cursorTourist = old_db.rawQuery("select * from " + TABLE_NAME_Tourist, null);
        //cursor的初始位置不是第一个,要添加 cursor.moveToFirst();
        cursorTourist.moveToFirst();
        while (!cursorTourist.isAfterLast()) {
            String username = cursorTourist.getString(cursorTourist.getColumnIndex("username"));
            String password = cursorTourist.getString(cursorTourist.getColumnIndex("password"));
            String loginTime = cursorTourist.getString(cursorTourist.getColumnIndex("loginTime"));
            String isTourist = cursorTourist.getString(cursorTourist.getColumnIndex("isTourist"));
            String isBind = cursorTourist.getString(cursorTourist.getColumnIndex("isBind"));
            String isPhone = cursorTourist.getString(cursorTourist.getColumnIndex("isPhone"));
            String isSMRZSuccess = cursorTourist.getString(cursorTourist.getColumnIndex("isSMRZSuccess"));

            YouXinUserInfo info = new YouXinUserInfo();
            info.setUsername(username);
            info.setPassword(password);
            info.setLogintime(Long.parseLong(loginTime));

            if (isBind.equals("1")) {
                info.setBind(true);
            } else {
                info.setBind(false);
            }

            if (isTourist.equals("1")) {
                info.setTourist(true);
            } else {
                info.setTourist(false);
            }

            if (isPhone.equals("1")) {
                info.setIsPhone(true);
            } else {
                info.setIsPhone(false);
            }

            if (isSMRZSuccess.equals("1")) {
                info.setIsSMRZSuccess(true);
            } else {
                info.setIsSMRZSuccess(false);
            }

            // Only the parsed loginTime of info is used; the boolean fields set above do not reach
            // the database.
            addTouristUserInfoWithTime(username, password, isTourist, isBind, isPhone, isSMRZSuccess, info.getLogintime() + "");

            cursorTourist.moveToNext();
        }

        // old_db is closed here only when both loops finish; if a row throws, this line is skipped
        // and the exception goes to the catch in init.
        old_db.close();

    }

}
