/*
 * Opens the real-name screen through doChannelShiMing and checks where the outcome goes for each
 * flag: flags 2 and 4 report shiming success or fail, and flags 1 and 3 finish the login or fail
 * it. Each test starts with player1 logged in and the events cleared, so event counts cover only
 * the checks.
 */
package com.gartavia.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.privilor.xian.R;
import com.weldatra.paysdk.activity.YouXinSmrzActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The real-name check, routed by its flag. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest extends GameHostTestBase {

    /**
     * Seventeen digits and a check character, the form that PlatformServer's certificate accepts.
     */
    private static final String VALID_ID = "11010119900101123X";

    @Before
    public void logIn() {
        host.login("player1", "pass123");
        host.events.clear();
    }

    /**
     * Returns right after the confirm click, so callers wait for the event themselves.
     */
    private Activity check(int flag, String name, String id) {
        host.container.doChannelShiMing(flag, host);
        Activity screen = GameHost.launchNext(host.game);
        assertTrue(screen instanceof YouXinSmrzActivity);
        assertEquals(flag, screen.getIntent().getIntExtra("YouXin_Identify_Flag", 0));
        GameHost.type(screen, R.id.youxin_smrz_et_name, name);
        GameHost.type(screen, R.id.youxin_smrz_et_numbers, id);
        screen.findViewById(R.id.youxin_smrz_bt_confirm).performClick();
        return screen;
    }

    @Test
    public void passedCheckIsRoutedByFlag() {
        check(2, "张三", VALID_ID);
        GameHost.waitFor(() -> host.events.contains("shiming success"));
        check(4, "张三", VALID_ID);
        // Both flags give the same event text, so the test waits on the count rather than contains
        // to see the second one arrive.
        GameHost.waitFor(() -> host.events.size() == 2);
        check(1, "张三", VALID_ID); // 1 and 3 finish a login
        GameHost.waitFor(() -> host.events.contains("login player1"));
        check(3, "张三", VALID_ID);
        GameHost.waitFor(() -> host.events.size() == 4);
        assertEquals("[shiming success, shiming success, login player1, login player1]", host.events.toString());
    }

    @Test
    public void refusedCheckIsRoutedByFlag() {
        Activity screen = check(2, "张三", "ABCDEFGHIJKLMNOPQR"); // 18 characters, no id number
        GameHost.waitFor(() -> host.events.contains("shiming fail"));
        // The toast carries the server's return_msg for an id that fails its pattern.
        assertEquals("身份证号码错误", ShadowToast.getTextOfLatestToast());
        check(3, "张三", "ABCDEFGHIJKLMNOPQR");
        GameHost.waitFor(() -> host.events.contains("login failed 实名认证失败"));
    }

    @Test
    public void emptyNameOrShortIdIsToldNotSent() {
        // The screen stops a blank name before sending it, because the server's own empty check
        // would not treat a space as empty.
        check(2, " ", VALID_ID);
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        check(2, "张三", "");
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
        check(2, "张三", "1101011990");
        assertEquals("请输入18位身份证号码", ShadowToast.getTextOfLatestToast());
        // Waits so that a request sent anyway would have had time to show up as an event.
        GameHost.pause(200);
        assertTrue(host.events.isEmpty());
    }
}
