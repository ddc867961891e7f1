package com.gartavia.container;

import static org.junit.Assert.assertEquals;

import com.weldatra.paysdk.activity.TransparencyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    private PlatformServer server;

    @Before
    public void start() throws Exception {
        server = PlatformServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void initAndLoginScreen() {
        GameHost host = new GameHost();
        assertEquals("init 1", host.init());
        host.container.doChannelLogin(host);
        Object screen = GameHost.launchNext(host.activity());
        assertEquals(TransparencyActivity.class, screen.getClass());
    }
}
