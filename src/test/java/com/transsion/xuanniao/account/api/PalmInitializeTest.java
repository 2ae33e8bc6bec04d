/*
 * Tests that loading PalmInitialize registers an account provider with XNManager. The provider's
 * applyKey sets the client id and both server modes on every call but uploads the key only once.
 * The key upload runs in the background, so the test waits for isKeyUploaded before counting
 * apply-key requests.
 */
package com.transsion.xuanniao.account.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.account.XNManager;

import a.a.a.a.b.session.SessionManager;
import accountserver.AccountServer;
import app.config.ClientConfig;
import tech.palm.lib.net.BaseModeApp;
import testutil.Host;

@RunWith(RobolectricTestRunner.class)
public class PalmInitializeTest {
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadingRegistersProviderWhoseApplyKeyUploadsTheKeyOnce() throws Exception {
        // Loading the class is enough to register the provider; nothing else is called first.
        Class.forName("com.transsion.xuanniao.account.api.PalmInitialize");
        XNManager.AccountProvider provider = XNManager.getInstance().getAccountProvider();
        assertNotNull(provider);
        // Both modes are zeroed so that the change to the passed value is visible.
        BaseModeApp.MODE = 0;
        PalmConstants.SERVER_MODE = 0;

        provider.applyKey(Host.app(), "palm-1", 2);
        assertEquals("palm-1", ClientConfig.instance.clientId);
        assertEquals(2, BaseModeApp.MODE);
        assertEquals(2, PalmConstants.SERVER_MODE);
        Host.waitUntil(() -> SessionManager.SingletonHolder.instance.isKeyUploaded());
        assertEquals(1, Host.count(server, "/sdk/config/apply-key"));

        provider.applyKey(Host.app(), "palm-2", 3);
        assertEquals("palm-2", ClientConfig.instance.clientId);
        assertEquals(3, PalmConstants.SERVER_MODE);
        // The sleep gives any second upload time to reach the server before the count is checked
        // again.
        Thread.sleep(300);
        Host.waitUntil(() -> true);
        assertEquals(1, Host.count(server, "/sdk/config/apply-key"));
    }
}
