/*
 * Runs ControlInstallUtils.checkMCHControlIsCurrent against Robolectric's package manager. The pay
 * plug-in at version 4 passes, while version 3 or no plug-in fails and sets FlagControl.flag. A
 * missing plug-in leads to a storage permission request or, with storage granted, to the bundled
 * copy being written out as mchcontrol.apk and offered to the installer. An outdated plug-in leads
 * to an uninstall prompt.
 */
package com.weldatra.paysdk.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.gartavia.container.GameHost;
import com.privilor.xian.R;
import com.weldatra.paysdk.activity.TransparencyActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The pay plug-in check. */
@RunWith(RobolectricTestRunner.class)
public class ControlInstallUtilsTest {

    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // FlagControl.flag is static, so it is reset here rather than carried over from an earlier
        // test.
        FlagControl.flag = false;
    }

    /**
     * Registers a package under payPckName with this versionCode, as an installed plug-in would
     * appear.
     */
    private void install(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = ControlInstallUtils.payPckName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = ControlInstallUtils.payPckName;
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    @Test
    public void installedAndCurrentPasses() {
        install(4);
        assertTrue(ControlInstallUtils.checkMCHControlIsCurrent(game));
        assertFalse(FlagControl.flag);
    }

    @Test
    public void missingPlugInAsksForStorageToCopyItAndClosesTheLoginScreen() {
        // Started first so that the check has an open login screen to close.
        Activity login = Robolectric.buildActivity(TransparencyActivity.class).setup().get();
        assertFalse(ControlInstallUtils.checkMCHControlIsCurrent(game));
        assertTrue(FlagControl.flag);
        assertTrue(login.isFinishing());
        // The permission request shows up after the check returns, so the test waits for it.
        GameHost.waitFor(() -> shadowOf(game).getLastRequestedPermission() != null);
        assertEquals(1, shadowOf(game).getLastRequestedPermission().requestCode);
    }

    @Test
    public void missingPlugInWithStorageGrantedIsCopiedAndOfferedToTheInstaller() throws Exception {
        // With storage already granted, the check skips the request and goes straight to the copy.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(ControlInstallUtils.checkMCHControlIsCurrent(game));
        GameHost.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File copy = new File(install.getData().getPath());
        assertEquals("mchcontrol.apk", copy.getName());
        // The copy must match stubs/assets/mchcontrol byte for byte, read relative to the working
        // directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/assets/mchcontrol")), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void outdatedPlugInPromptsAReinstall() {
        install(3);
        assertFalse(ControlInstallUtils.checkMCHControlIsCurrent(game));
        assertTrue(FlagControl.flag);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("支付插件需要重新安装，是否卸载旧版本？",
                ((TextView) prompt.findViewById(R.id.dialog_message)).getText().toString());
        // Confirming starts ACTION_DELETE for the plug-in's package and dismisses the prompt.
        prompt.findViewById(R.id.ok).performClick();
        Intent uninstall = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + ControlInstallUtils.payPckName, uninstall.getDataString());
        assertFalse(prompt.isShowing());
    }
}
