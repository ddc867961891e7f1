/*
 * Covers login by password and by SMS code, auto-login with a saved account, and leaving login
 * screens with back. It also covers wrong credentials, empty fields, logout and switch account,
 * all against a host initialised by GameHostTestBase. A login begun by openLogin stays pending
 * until it succeeds or ends. Tests that leave one pending end it, by backing out or finishing the
 * auto-login screen, and wait for the failure event so no later test sees it. Failures are counted
 * through host events and through "WanNeng" log entries.
 */
package com.gartavia.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;

import com.privilor.xian.R;
import com.weldatra.paysdk.activity.TransparencyActivity;
import com.weldatra.paysdk.activity.YouXinAutoLoginActivity;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.db.YouXinUserDBManager;
import com.weldatra.paysdk.dialog.YouXinFloatDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Login, and logout and switch account. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends GameHostTestBase {

    @Test
    public void passwordLoginReachesTheGameSavesTheAccountAndShowsTheIcon() {
        Activity screen = host.passwordLogin("player1", "pass123");
        GameHost.waitFor(() -> host.events.contains("login player1"));
        // player1's server user id is 10001, and the token the server issues begins with
        // "token-10001".
        assertEquals("10001", host.user.getChannel_userid());
        assertTrue(host.user.getChannel_token().startsWith("token-10001"));
        assertTrue(screen.isFinishing());
        // A successful login saves the account locally, and it becomes the first stored entry.
        assertEquals("player1", YouXinUserDBManager.getInstance().getAllUserInfo().get(0).getUsername());
        Dialog icon = ShadowDialog.getLatestDialog();
        assertTrue(icon instanceof YouXinFloatDialog && icon.isShowing());
    }

    @Test
    public void smsCodeLoginReachesTheGame() {
        Activity screen = host.openLogin();
        // 13800000001 is player1's phone, so the same user id 10001 comes back, while the reported
        // user name is the phone number.
        GameHost.type(screen, R.id.step2_edt_phone, "13800000001");
        screen.findViewById(R.id.btn_get_code).performClick();
        GameHost.waitFor(() -> host.server.lastCodeSentTo("13800000001") != null);
        GameHost.type(screen, R.id.edt_mc_platform_login_code, host.server.lastCodeSentTo("13800000001"));
        screen.findViewById(R.id.choose_code_login_btn).performClick();
        GameHost.waitFor(() -> host.events.contains("login 13800000001"));
        assertEquals("10001", host.user.getChannel_userid());
    }

    @Test
    public void wrongCodeShowsTheServersMessage() {
        Activity screen = host.openLogin();
        GameHost.type(screen, R.id.step2_edt_phone, "13800000001");
        // No code was requested, so the server rejects the typed code, shows its message, and the
        // screen stays open.
        GameHost.type(screen, R.id.edt_mc_platform_login_code, "000000x");
        screen.findViewById(R.id.choose_code_login_btn).performClick();
        GameHost.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void savedAccountLogsInAutomaticallyNextTime() {
        host.login("player1", "pass123");
        host.container.doChannelLogout(host);
        Activity screen = host.openLogin();
        // A saved account makes openLogin show the auto-login screen, whose countdown logs in
        // without typing and gives a second "login player1".
        assertTrue(screen instanceof YouXinAutoLoginActivity);
        GameHost.waitFor(() -> Collections.frequency(host.events, "login player1") == 2);
        // The screen finishes only after the login event, so the looper runs a little longer
        // before the check.
        GameHost.pause(200);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backOnTheLoginScreenEndsThatLoginSoTheNextOneOpens() {
        Activity screen = host.openLogin();
        // Back is sent as a key press and release through dispatchKeyEvent.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertEquals(1, loginFailures());
        assertTrue(host.events.contains("login failed 登录失败"));
        host.login("player1", "pass123");
        // The second login succeeds and logs no new failure, so the ended login did not block it.
        assertEquals(1, loginFailures());
    }

    @Test
    public void backDuringTheAutoLoginCountdownEndsThatLogin() {
        host.login("player1", "pass123");
        host.container.doChannelLogout(host);
        Activity screen = host.openLogin();
        // Backing out during the countdown ends the login; the 300 ms pause confirms the countdown
        // did not log in anyway.
        screen.onBackPressed();
        GameHost.waitFor(() -> host.events.contains("login failed 登录失败"));
        GameHost.pause(300);
        assertEquals(1, Collections.frequency(host.events, "login player1"));
        Activity again = host.openLogin();
        assertTrue(again instanceof YouXinAutoLoginActivity);
        again.finish(); // its countdown too ends the login, and no other test sees it
        GameHost.waitFor(() -> Collections.frequency(host.events, "login failed 登录失败") == 2);
    }

    @Test
    public void autoLoginScreenWithNoSavedAccountTurnsToTheLoginScreen() {
        // Built directly with no saved account, the screen starts TransparencyActivity and
        // finishes. No login event follows, because no login was begun through the container.
        Activity screen = Robolectric.buildActivity(YouXinAutoLoginActivity.class).setup().get();
        GameHost.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(GameHost.launchNext(screen) instanceof TransparencyActivity);
        assertTrue(screen.isFinishing());
        assertFalse(host.events.stream().anyMatch(event -> event.startsWith("login")));
    }

    private static long loginFailures() {
        // Counts "WanNeng" log entries whose message equals the failure text exactly.
        return ShadowLog.getLogsForTag("WanNeng").stream().filter(log -> log.msg.equals("登录失败")).count();
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        Activity screen = host.passwordLogin("player1", "nope");
        GameHost.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // The only event is the init one, and getAllUserInfo returns null because nothing was
        // saved.
        assertEquals(1, host.events.size());
        assertNull(YouXinUserDBManager.getInstance().getAllUserInfo());
    }

    @Test
    public void emptyFieldsAreToldNotSent() {
        Activity screen = host.openLogin();
        // Each empty field is caught on the device with a toast, before any request is sent.
        screen.findViewById(R.id.btn_mc_platform_login).performClick();
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        GameHost.type(screen, R.id.edt_mc_platform_login_account, "player1");
        screen.findViewById(R.id.btn_mc_platform_login).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_get_code).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        GameHost.pause(200);
        assertEquals(3, ShadowToast.shownToastCount()); // no server answer followed
    }

    @Test
    public void logoutEndsTheSessionAndSwitchAccountOpensLoginAgain() {
        host.login("player1", "pass123");
        Dialog icon = ShadowDialog.getLatestDialog();
        // Logout completes synchronously: the event, the hidden icon and the cleared user id are
        // checked at once.
        host.container.doChannelLogout(host);
        assertEquals(1, Collections.frequency(host.events, "logout"));
        assertFalse(icon.isShowing());
        assertNull(PersonalCenterModel.getInstance().getUserId());

        host.container.doChannelSwitchAccount(host);
        // Switch account reports a further logout.
        assertEquals(2, Collections.frequency(host.events, "logout"));
        // Deleting the saved player1 makes the next openLogin show TransparencyActivity instead of
        // the auto-login screen.
        YouXinUserDBManager.getInstance().deleteUserInfo("player1");
        assertTrue(host.openLogin() instanceof TransparencyActivity);
    }
}
