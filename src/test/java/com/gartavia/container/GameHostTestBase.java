package com.gartavia.container;

import org.junit.After;
import org.junit.Before;

/** Tests that start with the stand-in server up and the container initialised. */
public abstract class GameHostTestBase {

    protected GameHost host;

    @Before
    public void startHost() throws Exception {
        host = new GameHost();
        // Runs before init, so server switches are in place when init calls the server.
        beforeInit();
        host.init();
    }

    /** What a test class sets on the server before init. */
    protected void beforeInit() {
    }

    @After
    public void stopHost() {
        host.close();
    }
}
