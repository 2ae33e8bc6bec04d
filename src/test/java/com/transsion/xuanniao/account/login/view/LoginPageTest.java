package com.transsion.xuanniao.account.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.transsion.xuanniao.account.R;

import accountserver.AccountServer;
import testutil.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {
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
    public void opensWithTitleAgreementAndFetchesCloudConfig() {
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SharedPreferences prefs = Host.app().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        Host.waitUntil(() -> prefs.contains("key_cloud_config"));

        assertEquals("Log in to Vertex ID", ((TextView) page.findViewById(R.id.noteTitle)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.agreement)).getText().toString().contains("Privacy Policy"));
        assertEquals(server.privacyVersion, prefs.getString("privacy_version", null));
        assertFalse(page.loginButton.isEnabled());
    }
}
