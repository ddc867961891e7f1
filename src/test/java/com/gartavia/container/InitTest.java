/*
 * Tests init on its own, without GameHostTestBase, so each test can change the server before
 * calling init, or skip the container entirely. GameHost.init returns the first event, written as
 * "init <code>". A normal reply gives 1. An update code of 2 gives -2. An unparseable update reply
 * or a stopped server gives -3. An empty base URL gives -1. The last three tests check whether the
 * game version in the reply raises the download prompt.
 */
package com.gartavia.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.makchiu.MakInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Init, and the game version prompt. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    private GameHost host;

    @Before
    public void start() throws Exception {
        // Constructing the host starts the server but runs no init.
        host = new GameHost();
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void initSendsChannelConfigToTheServerAndSucceeds() {
        assertEquals("init 1", host.init());
        // The login URL comes from the init configuration and points at the local server.
        assertEquals("http://127.0.0.1:18765/user/login", MCHConstant.getInstance().getLoginUrl());
        // the server echoes the game id that channel_config.xml gave
        GameHost.waitFor(() -> MakInitializer.getInstance().getCustomerService().contains("game 2001"));
    }

    @Test
    public void updateNeededGivesMinus2() {
        // An update code of "2" from the server turns into init code -2.
        host.server.setUpdateCode("2");
        assertEquals("init -2", host.init());
    }

    @Test
    public void unreadableUpdateReplyGivesMinus3() {
        // answer replaces the /sdk/update body with HTML that cannot be parsed.
        host.server.answer("/sdk/update", "<html>error</html>");
        assertEquals("init -3", host.init());
    }

    @Test
    public void refusedConnectionGivesMinus3() {
        host.server.stop();
        // A refused connection ends in the same -3 as an unreadable reply.
        assertEquals("init -3", host.init());
    }

    @Test
    public void noServerAddressGivesMinus1() {
        // With no base URL, MCApi.init is called directly, and its mInitErrCode is read instead of
        // a container event.
        MCHConstant.getInstance().setBaseUrl("");
        List<Integer> codes = new ArrayList<>();
        MCApiFactory.getMCApi().init(host.game, result -> codes.add(result.mInitErrCode), true);
        GameHost.waitFor(() -> !codes.isEmpty());
        assertEquals(Integer.valueOf(-1), codes.get(0));
    }

    @Test
    public void newGameVersionOnTheServerPromptsTheDownload() {
        host.server.setGameVersion("2.0.0");
        host.init();
        // The prompt comes after the init answer, so the test polls for the dialog.
        GameHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("发现新版本", org.robolectric.Shadows.shadowOf(prompt).getTitle().toString());
    }

    @Test
    public void sameGameVersionPromptsNothing() {
        host.init();
        // 300 ms of running looper give a prompt time to appear before the test asserts that none
        // did.
        GameHost.pause(300);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void replyWithoutAGameVersionPromptsNothing() {
        host.server.setGameVersion(null);
        host.init();
        // The customer-service text shows the reply was handled; the extra pause covers any later
        // dialog.
        GameHost.waitFor(() -> MakInitializer.getInstance().getCustomerService().contains("game 2001"));
        GameHost.pause(100);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
