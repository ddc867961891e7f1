/*
 * Exercises YouXinUserDBManager, a singleton store of saved accounts kept in normal and tourist
 * tables, and YXGameFileTool's copy helpers, all inside Robolectric's app folders. init runs the
 * migration: it drops tourists whose names look generated, turns other tourist-marked accounts
 * into plain bound accounts, and merges an older store found under the app's external files
 * folder, but only when WRITE_EXTERNAL_STORAGE is granted. With that permission, added accounts
 * are also written to that external copy.
 */
package com.weldatra.paysdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.YXGameFileTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/** The saved-accounts store and YXGameFileTool's copies. */
@RunWith(RobolectricTestRunner.class)
public class YouXinUserDBManagerTest {

    /**
     * 32 hex characters, the name form that init treats as a generated tourist and drops.
     */
    private static final String TOURIST_32 = "0123456789abcdef0123456789abcdef";

    private Application app;
    private YouXinUserDBManager store;
    private String externalDb;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Points the SDK's file root at the app's own files folder.
        MCHConstant.YXGameSDK_File_Root_Path = app.getFilesDir().getAbsolutePath();
        // This is where init looks for an older store and where changes are copied once the
        // storage permission is granted.
        externalDb = app.getExternalFilesDir(null).getAbsolutePath() + "/yxsdk/yxsdk.db";
        // A singleton, and the tests that use it call init themselves.
        store = YouXinUserDBManager.getInstance();
    }

    @Test
    public void normalAndTouristAccountsAreAddedUpdatedListedFoundAndDeleted() throws Exception {
        store.init(app);
        store.addNormalUserInfo("alice", "pw1", "0", "1", "0", "no");
        // The pause makes guest's login time the later one, so guest sorts first.
        Thread.sleep(5);
        store.addTouristUserInfo("guest", "g1", "1", "0", "0", "0");
        List<YouXinUserInfo> all = store.getAllUserInfo();
        Collections.sort(all);
        assertEquals("guest", all.get(0).getUsername()); // the latest login first
        assertTrue(all.get(0).isTourist() && all.get(1).isBind());

        // Adding an existing name updates that row, leaving one normal account that now has pw2.
        store.addNormalUserInfo("alice", "pw2", "0", "1", "1", "no");
        assertEquals(1, store.getAllNormalUserInfo().size());
        Cursor alice = store.searchNormalUserInfoByUserName("alice");
        // The cursor is read without moveToFirst, so the search returns it already positioned on
        // the match.
        assertEquals("pw2", alice.getString(alice.getColumnIndex("password")));
        assertNotNull(store.searchTouristUserInfoByUserName("guest"));

        store.deleteUserInfo("alice");
        store.deleteTouristUserInfo("guest");
        // With nothing stored, getAllUserInfo gives null rather than an empty list.
        assertNull(store.getAllUserInfo());
        assertTrue(store.checkTableIsEmpty());
    }

    @Test
    public void initDropsGeneratedTouristsAndKeepsOthersAsAccounts() {
        store.init(app);
        store.addNormalUserInfo(TOURIST_32, "x", "1", "0", "0", "0");
        store.addNormalUserInfo("oldguest", "secret", "1", "1", "0", "0");
        // The second init does the clean-up, working on the rows the first call left.
        store.init(app);
        List<YouXinUserInfo> users = store.getAllNormalUserInfo();
        assertEquals(1, users.size());
        // The kept former tourist is now a plain, bound account whose password reads "0".
        YouXinUserInfo kept = users.get(0);
        assertEquals("oldguest", kept.getUsername());
        assertFalse(kept.isTourist());
        assertTrue(kept.isBind());
        assertEquals("0", kept.getPassword());
    }

    @Test
    public void initMergesAnOlderStoreFromExternalStorageWhenPermitted() {
        // Builds an older store by hand: a USER table and a Tourist table with extra isPhone and
        // isSMRZSuccess columns.
        new File(externalDb).getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(externalDb, null);
        old.execSQL("create table USER(id integer primary key autoincrement, username text, password text,"
                + "loginTime text, isTourist text, isBind text)");
        old.execSQL("insert into USER(username, password, loginTime, isTourist, isBind) values (?, ?, ?, ?, ?)",
                new Object[]{"olduser", "pw", "123", "0", "1"});
        old.execSQL("create table Tourist(id integer primary key autoincrement, username text, password text,"
                + "loginTime text, isTourist text, isBind text, isPhone text, isSMRZSuccess text)");
        old.execSQL("insert into Tourist(username, password, loginTime, isTourist, isBind, isPhone, isSMRZSuccess)"
                + " values (?, ?, ?, ?, ?, ?, ?)", new Object[]{"oldguest", "g", "456", "1", "0", "0", "0"});
        old.close();

        store.init(app);
        assertNull(store.getAllUserInfo()); // not permitted: nothing merged

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        store.init(app);
        List<YouXinUserInfo> all = store.getAllUserInfo();
        assertEquals(2, all.size()); // the tourist too, read after the account's copy went out
        YouXinUserInfo merged = all.get(0);
        assertEquals("olduser", merged.getUsername());
        // loginTime, stored as the text "123", comes back as the number 123.
        assertEquals(123L, merged.getLogintime());
        assertTrue(merged.isBind());
        // USER has no isPhone column, so the merged account's isPhone comes out false.
        assertFalse(merged.isPhone());
    }

    @Test
    public void changesAreCopiedToExternalStorageWhenPermitted() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        store.init(app);
        // This write also reaches the external copy, which is opened read-only below to check the
        // password.
        store.addNormalUserInfo("bob", "pw", "0", "0", "0", "no");
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(externalDb, null, SQLiteDatabase.OPEN_READONLY);
        Cursor bob = copy.rawQuery("select password from USER where username=?", new String[]{"bob"});
        assertTrue(bob.moveToFirst());
        assertEquals("pw", bob.getString(0));
        bob.close();
        copy.close();
        // the copy, passwords and all, stays in the app's own folder, not in shared storage
        assertFalse(new File(Environment.getExternalStorageDirectory(), "yxsdk/yxsdk.db").exists());
    }

    @Test
    public void fileToolCopiesFilesAndFolders() throws Exception {
        // A nested folder, so copyFolder has to recurse to reach a.txt.
        File from = new File(app.getFilesDir(), "from/sub");
        from.mkdirs();
        try (FileWriter out = new FileWriter(new File(from, "a.txt"))) {
            out.write("hello");
        }
        String to = app.getFilesDir() + "/to";
        assertTrue(YXGameFileTool.copyFolder(app.getFilesDir() + "/from", to));
        assertEquals("hello", new String(Files.readAllBytes(new File(to, "sub/a.txt").toPath())));
        assertTrue(YXGameFileTool.copyFile(to + "/sub/a.txt", to + "/b.txt"));
        assertTrue(YXGameFileTool.checkFileExist(to + "/b.txt"));
        // A missing source file or folder gives false instead of throwing.
        assertFalse(YXGameFileTool.copyFile(to + "/missing.txt", to + "/c.txt"));
        assertFalse(YXGameFileTool.copyFolder(app.getFilesDir() + "/nothing", to + "/x"));
        new File(app.getFilesDir(), "blocked").mkdirs();
        // createNewFile makes blocked/sub a plain file, so copying from/sub into it can't create
        // that folder and copyFolder gives false.
        assertTrue(new File(app.getFilesDir(), "blocked/sub").createNewFile()); // a file where the subfolder goes
        assertFalse(YXGameFileTool.copyFolder(app.getFilesDir() + "/from", app.getFilesDir() + "/blocked"));
    }
}
