/*
 * Exercises the floating icon that login shows and the personal-centre activity it opens. A touch
 * helper sends a press, an optional move and a release at y 100, so tests can drag the icon or tap
 * it. Taps while logged in launch MCPersonalInfoActivity through GameHost.launchNext; after logout
 * they only toast. The centre tests bind a new phone using the code the local PlatformServer
 * recorded, and check that a wrong code leaves the server's phone unchanged. Logging out from the
 * centre leaves a pending login, which the test opens and ends so later tests start clean.
 */
package com.gartavia.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.privilor.xian.R;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.activity.MCPersonalInfoActivity;
import com.weldatra.paysdk.bean.PersonalCenterModel;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The floating icon and the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class FloatAndCentreTest extends GameHostTestBase {

    /**
     * All events of one gesture share one uptime stamp, with y fixed at 100 and metaState 0. For
     * example, touch(button, 10, 300) is a press at x 10, a move to 300 and a release at 300.
     * Equal x values skip the move, so the gesture reads as a tap.
     */
    private static void touch(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        if (fromX != toX) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void iconDocksFadesAndOpensTheCentreWhenLoggedIn() {
        host.login("player1", "pass123");
        Dialog icon = ShadowDialog.getLatestDialog();
        View button = icon.findViewById(R.id.youxin_floatButton);
        assertEquals(0, icon.getWindow().getAttributes().x); // docked left

        touch(button, 10, 300); // dragged past the middle: docks right
        int screenWidth = host.game.getWindowManager().getDefaultDisplay().getWidth();
        // The docked-right x equals the full display width, not the width minus the icon.
        assertEquals(screenWidth, icon.getWindow().getAttributes().x);

        touch(button, 300, 300); // a tap: the second touch opens the centre
        // launchNext builds whichever activity the game asked to start, or null when none was
        // asked for.
        assertTrue(GameHost.launchNext(host.game) instanceof MCPersonalInfoActivity);

        // Two seconds of running looper with no touch let the idle fade happen; any alpha under
        // 200 passes.
        GameHost.pause(2000);
        assertTrue(button.getBackground().getAlpha() < 200); // faded while untouched
    }

    @Test
    public void tapWhenLoggedOutAsksForLogin() {
        host.container.doChannelLogout(host);
        // Logout hides the icon, so startFloating shows it again before the two taps.
        MCApiFactory.getMCApi().startFloating(host.game);
        View button = ShadowDialog.getLatestDialog().findViewById(R.id.youxin_floatButton);
        touch(button, 10, 10);
        touch(button, 10, 10);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(GameHost.launchNext(host.game));
    }

    @Test
    public void centreShowsTheAccountChangesThePhoneAndLogsOut() {
        host.login("player1", "pass123");
        // The centre is built directly rather than through the icon; setup runs create, start and
        // resume.
        Activity centre = Robolectric.buildActivity(MCPersonalInfoActivity.class).setup().get();
        TextView phone = centre.findViewById(R.id.txt_bind_phone_state);
        assertEquals("player1", ((TextView) centre.findViewById(R.id.text_account)).getText().toString());
        // The bound phone is filled in asynchronously from the server; 13800000001 is player1's
        // starting number there.
        GameHost.waitFor(() -> phone.getText().toString().equals("13800000001"));

        GameHost.type(centre, R.id.edt_bindphone, "13700000009");
        centre.findViewById(R.id.btn_get_code).performClick();
        // lastCodeSentTo stays null until the server has received the code request for that
        // number.
        GameHost.waitFor(() -> host.server.lastCodeSentTo("13700000009") != null);
        GameHost.type(centre, R.id.edt_cheNum, host.server.lastCodeSentTo("13700000009"));
        centre.findViewById(R.id.btn_bindphone1).performClick();
        GameHost.waitFor(() -> phone.getText().toString().equals("13700000009"));
        // The new number must be stored both on the server's account and in the
        // PersonalCenterModel singleton.
        assertEquals("13700000009", host.server.account("player1").phone);
        assertEquals("13700000009", PersonalCenterModel.getInstance().getPhone());

        centre.findViewById(R.id.btn_perifo_ext).performClick();
        assertTrue(centre.isFinishing());
        // The exit button finishes the centre and reports exactly one logout to the game.
        assertEquals(1, Collections.frequency(host.events, "logout"));
        assertTrue(ShadowLog.getLogsForTag("WanNeng").stream().anyMatch(log -> log.msg.contains("个人中心退出")));
        Activity again = host.openLogin(); // the login observer's 2 ended the pending login
        assertNotNull(again);
        again.finish(); // its auto-login countdown ends that login, and no other test sees it
        // Waiting for the failure event keeps the ended login from reaching a later test.
        GameHost.waitFor(() -> host.events.contains("login failed 登录失败"));
    }

    @Test
    public void wrongCodeKeepsTheOldPhone() {
        host.login("player1", "pass123");
        Activity centre = Robolectric.buildActivity(MCPersonalInfoActivity.class).setup().get();
        GameHost.type(centre, R.id.edt_bindphone, "13700000009");
        centre.findViewById(R.id.btn_get_code).performClick();
        GameHost.waitFor(() -> host.server.lastCodeSentTo("13700000009") != null);
        // "bad" never matches an issued code, so the server's error toast shows and player1 keeps
        // its starting phone.
        GameHost.type(centre, R.id.edt_cheNum, "bad");
        centre.findViewById(R.id.btn_bindphone1).performClick();
        GameHost.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13800000001", host.server.account("player1").phone);
    }
}
