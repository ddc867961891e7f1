/*
 * Drives a channel pay against the in-process PlatformServer: doChannelPay starts the web pay
 * screen, the SDK creates the order on the server and loads its pay page, and closing the screen
 * or pressing back ends in a pay event in host.events. payLoggedIn logs in, reports a role and
 * checks the page URL before it returns; pay does none of these, and the refused-order test
 * depends on that. Tests steer the server through host.server: markPaid makes an order paid, and
 * answer replaces a path's reply with text the SDK can't read.
 */
package com.gartavia.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.privilor.xian.R;
import com.weldatra.paysdk.activity.YouXinWebPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Pay, from the order to the game's pay callback. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends GameHostTestBase {

    /**
     * Orders gem60 at price "6" under the given id and returns the activity the container started,
     * without waiting for the server's reply.
     */
    private YouXinWebPayActivity pay(String juHeOrderId) {
        JuHePayInfo info = new JuHePayInfo();
        info.setProductId("gem60");
        info.setProductName("60 gems");
        info.setProductPrice("6");
        info.setJuHeOrderId(juHeOrderId);
        host.container.doChannelPay(info, host);
        return GameHost.launchNext(host.game);
    }

    private YouXinWebPayActivity payLoggedIn(String juHeOrderId) {
        // The server's createOrder refuses a user_id it doesn't know, so the order goes through
        // only for a logged-in player.
        host.login("player1", "pass123");
        JuHeGameData role = new JuHeGameData();
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setRoleLevel("3");
        role.setServerId("s1");
        role.setServerName("Server 1");
        host.container.doChannelSubmitGameData(role, JuHeConstants.JUHE_DATA_ROLE_LOGIN);
        YouXinWebPayActivity screen = pay(juHeOrderId);
        WebView page = screen.findViewById(R.id.youxin_function_webview);
        // The page loads only after the create_order reply is handled on the main thread, so the
        // test polls for the URL.
        GameHost.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        // PO1 is the first id createOrder hands out. The "6" set in pay goes out as price=600. The
        // order id travels as extend, the key that orderStatus and markPaid use.
        assertTrue(url, url.startsWith("http://127.0.0.1:18765/pay/web_pay?") && url.contains("pay_order_id=PO1")
                && url.contains("price=600") && url.contains("extend=" + juHeOrderId));
        return screen;
    }

    @Test
    public void unpaidOrderClosedReportsPayFailed() {
        YouXinWebPayActivity screen = payLoggedIn("JH100");
        // Nothing marked this order paid, so the close ends in a failed pay.
        screen.findViewById(R.id.youxin_function_bt_close).performClick();
        GameHost.waitFor(() -> host.events.contains("pay failed 2"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void orderPaidOnTheServerReportsPaySuccess() {
        YouXinWebPayActivity screen = payLoggedIn("JH200");
        host.server.markPaid("JH200");
        // Back ends the screen the same way the close button does, here after the order was marked
        // paid.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GameHost.waitFor(() -> host.events.contains("pay success 0"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void payAppLinkWithTheAppMissingOffersItAndLeavesThePage() {
        YouXinWebPayActivity screen = payLoggedIn("JH400");
        WebView page = screen.findViewById(R.id.youxin_function_webview);
        // The WebView does not load an app-scheme URL. No app in Robolectric handles it, so an
        // install prompt appears and the pay screen stays open.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "alipays://platformapi/startapp?appId=1"));
        assertEquals("请先安装支付宝", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void unreadableOrderRepliesAreToldAndEndThePay() {
        host.server.answer("/pay/create_order", "Unable to open file!");
        pay("JH500");
        // An unreadable create_order reply ends in the network-error toast.
        GameHost.waitFor(() -> ShadowToast.showedToast("网络异常，请稍后再试"));
        host.server.answer("/pay/create_order", "<html>error</html>");
        host.server.answer("/pay/order_status", "<html>error</html>");
        YouXinWebPayActivity screen = pay("JH501");
        // A second toast shows that the HTML reply is handled the same way. The later close then
        // meets an unreadable order_status reply, and that also reports a failed pay.
        GameHost.waitFor(() -> ShadowToast.shownToastCount() == 2);
        screen.findViewById(R.id.youxin_function_bt_close).performClick();
        GameHost.waitFor(() -> host.events.contains("pay failed 2"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedOrderShowsItsMessageAndUnknownOrderFails() {
        YouXinWebPayActivity screen = pay("JH300"); // no user logged in: the server refuses the order (113)
        GameHost.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        WebView page = screen.findViewById(R.id.youxin_function_webview);
        assertEquals(null, shadowOf(page).getLastLoadedUrl());
        screen.findViewById(R.id.youxin_function_bt_close).performClick(); // status 0: no such order
        GameHost.waitFor(() -> host.events.contains("pay failed 2"));
    }
}
