/*
 * Drives the login flow in Robolectric against a test server, through GameHost and the host that
 * GameHostTestBase provides, with the device-check switch on. Most tests start a password or
 * saved-account login and wait for either the verification screen or a tip dialog. They then check
 * that the host's login event appears only after the code is confirmed or the tip is accepted. The
 * other tests feed a bad bind-phone reply, stop the server or enter wrong codes, and check the
 * error toast, the tries counter and the resend.
 */
package com.gartavia.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.privilor.xian.R;
import com.weldatra.paysdk.activity.YouXinAutoLoginActivity;
import com.weldatra.paysdk.activity.YouXinDeviceVerificationActivity;
import com.weldatra.paysdk.db.YouXinUserDBManager;
import com.weldatra.paysdk.utils.YouXinUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Device verification at login, with the server's switch on. */
@RunWith(RobolectricTestRunner.class)
public class DeviceVerificationTest extends GameHostTestBase {

    @Override
    protected void beforeInit() {
        // Setting the switch to "1" here means every test in this class runs with device
        // verification on.
        host.deviceCheck("1");
    }

    /** Gets a code on the verification screen, types it and confirms; returns the screen. */
    private YouXinDeviceVerificationActivity verify(Activity from) {
        // Takes the screen the given activity started, requests a code, and waits until the test
        // server has sent one to the bound phone before typing it in.
        YouXinDeviceVerificationActivity screen = GameHost.launchNext(from);
        screen.findViewById(R.id.youxin_device_verification_bt_getCode).performClick();
        GameHost.waitFor(() -> host.server.lastCodeSentTo("13800000001") != null);
        GameHost.type(screen, R.id.youxin_device_verification_et_code, host.server.lastCodeSentTo("13800000001"));
        screen.findViewById(R.id.youxin_device_verification_bt_confirm).performClick();
        GameHost.waitFor(screen::isFinishing);
        // Robolectric does not pass activity results back by itself, so the screen's result is
        // handed to the starting activity by hand. Without this the login screen would never learn
        // that the code was confirmed.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    @Test
    public void newDeviceWithABoundPhoneLogsInAfterTheCode() {
        Activity login = host.passwordLogin("player1", "pass123");
        // The login must stop at the verification screen: a new activity has started, but there is
        // no login event yet.
        GameHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertFalse(host.events.contains("login player1"));
        YouXinDeviceVerificationActivity screen = verify(login);
        String code = ((TextView) screen.findViewById(R.id.youxin_device_verification_et_code)).getText().toString();
        // The code that was typed must not appear in any log line as code=<value>.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("code=" + code)));
        // The notice shows the bound phone with its middle digits masked, so 13800000001 is shown
        // as 138xxxx0001.
        assertEquals("您正在新设备上登录，验证码将发送到您绑定的手机 138xxxx0001",
                ((TextView) screen.findViewById(R.id.youxin_deviceverification_tv1)).getText().toString());
        assertTrue(host.events.contains("login player1"));
        assertTrue(login.isFinishing());
        // Confirming the code also writes the device record that YouXinUtils checks for player1.
        assertTrue(YouXinUtils.checkUserLoginOnThisDevice("player1"));
    }

    @Test
    public void newDeviceWithoutAPhoneLogsInAfterTheTip() {
        // As the test's name says, player2 is the account without a bound phone, so a tip dialog
        // appears instead of the code screen.
        Activity login = host.passwordLogin("player2", "pass456");
        GameHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(host.events.contains("login player2"));
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHost.waitFor(() -> host.events.contains("login player2"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void savedAccountWithoutAPhoneLogsInAfterTheTip() {
        // Storing the account in the local user database makes openLogin take the saved-account
        // path, which shows the same tip.
        YouXinUserDBManager.getInstance().addNormalUserInfo("player2", "pass456", "0", "0", "0", "no");
        Activity auto = host.openLogin();
        GameHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHost.waitFor(() -> host.events.contains("login player2"));
        assertTrue(auto.isFinishing());
    }

    @Test
    public void unreadableBindPhoneReplyIsTold() {
        // An HTML body in place of JSON for the bind-phone check must show the network-error toast
        // and produce no login event.
        host.server.answer("/user/bind_phone", "<html>error</html>");
        host.passwordLogin("player1", "pass123");
        GameHost.waitFor(() -> ShadowToast.showedToast("网络异常，请稍后再试"));
        assertFalse(host.events.contains("login player1"));
    }

    @Test
    public void codeCheckWithTheServerDownIsToldAndStays() {
        Intent intent = new Intent().putExtra("phone", "13800000001").putExtra("username", "player1");
        // The screen is built directly with the phone and username extras, with no login before
        // it.
        YouXinDeviceVerificationActivity screen = Robolectric.buildActivity(YouXinDeviceVerificationActivity.class, intent).setup().get();
        // The server is stopped after the screen is set up, so only the confirm request fails.
        host.server.stop();
        GameHost.type(screen, R.id.youxin_device_verification_et_code, "123456");
        screen.findViewById(R.id.youxin_device_verification_bt_confirm).performClick();
        GameHost.waitFor(() -> ShadowToast.showedToast("网络异常，请稍后再试"));
        // A failed check leaves the screen open so the user can try again.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void savedAccountOnANewDeviceLogsInAfterTheCode() {
        YouXinUserDBManager.getInstance().addNormalUserInfo("player1", "pass123", "0", "0", "0", "no");
        Activity auto = host.openLogin();
        assertTrue(auto instanceof YouXinAutoLoginActivity);
        GameHost.waitFor(() -> shadowOf(auto).peekNextStartedActivity() != null);
        verify(auto);
        assertTrue(host.events.contains("login player1"));
    }

    @Test
    public void codeScreenCountsDownAndGivesThreeTries() {
        Intent intent = new Intent().putExtra("phone", "13800000001").putExtra("username", "player1");
        YouXinDeviceVerificationActivity screen = Robolectric.buildActivity(YouXinDeviceVerificationActivity.class, intent).setup().get();
        Button getCode = screen.findViewById(R.id.youxin_device_verification_bt_getCode);
        getCode.performClick();
        // After a code is requested, the button shows a countdown and stays disabled while it
        // runs.
        GameHost.waitFor(() -> getCode.getText().toString().endsWith("秒后重新获取"));
        assertFalse(getCode.isEnabled());
        String firstCode = host.server.lastCodeSentTo("13800000001");

        TextView tries = screen.findViewById(R.id.youxin_deviceverification_tv2);
        GameHost.type(screen, R.id.youxin_device_verification_et_code, "bad");
        // Each wrong confirm lowers the count shown: attempt 1 expects 2 left, attempt 2 expects 1
        // and attempt 3 expects 0.
        for (int attempt = 1; attempt <= 3; attempt++) {
            int left = 3 - attempt;
            screen.findViewById(R.id.youxin_device_verification_bt_confirm).performClick();
            GameHost.waitFor(() -> tries.getText().toString().equals("验证码错误，还可以输入 " + left + " 次"));
        }
        // the third wrong code voids it, and a new one is sent
        assertTrue(ShadowToast.showedToast("验证码已失效，已重新发送"));
        // The resend is proven when the server holds a different code for the phone than
        // firstCode.
        GameHost.waitFor(() -> !firstCode.equals(host.server.lastCodeSentTo("13800000001")));
        assertFalse(screen.isFinishing());
    }
}
