/*
 * Checks what application start-up leaves behind: the version name and APK MD5 constants, the
 * analytics tracker, an executable boost binary and its databases. Two upserts for one package
 * must keep a single row holding the later version. The record table's schema is read back from
 * sqlite_master.
 */
package com.talmelor.antivirus.aisecurity;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.talmelor.antivirus.aisecurity.database.DatabaseManager;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.appmanager.struct.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startCreatesTypedTablesReadsOwnPackageAndMakesTheTracker() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals("1.0", AppConstants.sVersionName);
        assertEquals(AppUtils.getFileMd5(app.getApplicationInfo().sourceDir), AppConstants.sApkMd5);
        // An MD5 digest printed as hex is 32 characters: 128 bits at 4 bits per character.
        assertEquals(32, AppConstants.sApkMd5.length());
        assertEquals("UA-00000000-1", app.getTracker().trackingId);
        assertTrue(new File(MyApplication.sBoostExecutable).canExecute());

        DatabaseManager db = DatabaseManager.getInstance();
        db.appIconDao.upsert(new AppInfo("com.example.game", "Game", 0, "1.0"), "APPMANAGER_USER_TYPE");
        // Same package with a new label and version: the upsert replaces the row instead of adding
        // one, so a single row with version 2.0 remains.
        db.appIconDao.upsert(new AppInfo("com.example.game", "Game 2", 0, "2.0"), "APPMANAGER_USER_TYPE");
        List<AppInfo> apps = db.appIconDao.queryByType("APPMANAGER_USER_TYPE");
        assertEquals(1, apps.size());
        assertEquals("2.0", apps.get(0).getVersionName());

        // Opens the record database under the app's files dir and reads its table's CREATE
        // statement to confirm packageName is the primary key.
        Cursor c = app.openOrCreateDatabase(MyApplication.sFilesDir + "/record.db", 0, null)
                .rawQuery("select sql from sqlite_master where name='record'", null);
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(0).contains("packageName text primary key not null default ''"));
        c.close();
    }
}
