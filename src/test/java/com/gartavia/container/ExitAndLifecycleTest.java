/*
 * Checks exit and lifecycle behaviour against a host that GameHostTestBase has already built and
 * initialised. The SDK exit dialog shows its message, and its positive button answers -2 through
 * the MCApi callback. The container's own exit dialog is cancelled, and the game activity must
 * stay alive with no exit event. The floating icon that login shows follows onStop, onResume and
 * onDestroy. The toasts produced by permission results depend on the request code.
 */
package com.gartavia.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.weldatra.open.MCApiFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The exit dialog (its confirm ends the process, so the container's is only cancelled), and
 * lifecycle, permission results and the SDK version.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitAndLifecycleTest extends GameHostTestBase {

    @Test
    public void exitDialogConfirmAnswersMinus2() {
        List<Integer> codes = new ArrayList<>();
        // The callback only records mResultCode, and the dialog that exitDialog shows is read back
        // as Robolectric's latest AlertDialog.
        MCApiFactory.getMCApi().exitDialog(host.game, result -> codes.add(result.mResultCode));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗？", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answer can come after the click returns, so waitFor idles the main looper until a
        // code has been recorded.
        GameHost.waitFor(() -> !codes.isEmpty());
        assertEquals(Integer.valueOf(-2), codes.get(0));
    }

    @Test
    public void containerExitDialogCancelKeepsTheGame() {
        // Cancelling must leave the game activity running, and no "exit" event may reach the
        // host's ChannelSDKExit callback.
        host.container.doChannelAppExit(host);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Running the looper for 50 ms lets any dismissal posted by the click be processed before
        // the checks.
        GameHost.pause(50);
        assertFalse(dialog.isShowing());
        assertFalse(host.game.isFinishing());
        assertFalse(host.events.contains("exit"));
    }

    @Test
    public void iconHidesOnStopShowsOnResumeAndGoesOnDestroy() {
        host.login("player1", "pass123");
        // Login shows the floating icon, so it is the latest Dialog here.
        Dialog icon = ShadowDialog.getLatestDialog();
        host.container.onStop(host.game);
        assertFalse(icon.isShowing());
        host.container.onResume(host.game);
        assertTrue(icon.isShowing());
        // After onDestroy the icon stays hidden, and a later onResume in this test is not
        // expected.
        host.container.onDestroy(host.game);
        assertFalse(icon.isShowing());
    }

    @Test
    public void permissionResultsAndSdkVersion() {
        host.container.onRequestPermissionsResult(1, new String[]{"p"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("请尽情玩耍吧~", ShadowToast.getTextOfLatestToast());
        host.container.onRequestPermissionsResult(1, new String[]{"p"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("限制后，无法使用第三方登录！", ShadowToast.getTextOfLatestToast());
        // Three toasts after three calls means the empty arrays also produce a toast. A result for
        // request code 2 then adds none.
        host.container.onRequestPermissionsResult(1, new String[0], new int[0]); // an interrupted request
        assertEquals(3, ShadowToast.shownToastCount());
        host.container.onRequestPermissionsResult(2, new String[]{"p"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(3, ShadowToast.shownToastCount());
        // The SDK version is reported as a fixed string by the container.
        assertEquals("3.2.0", host.container.getChannelSdkVersion());
    }
}
