/*
 * Robolectric tests for how ResponseCallback handles answers to a posted request, against a local
 * AccountServer told to fail the next call on a path. Recorder keeps results and error messages
 * and resends the same request on each retry. run waits until OkHttp's dispatcher has no running
 * calls and the main looper is idle. The cases are a 401 that refreshes the token, code 400301
 * that uploads the key again, code 400302 whose clock skew is stored as a time difference, and
 * plain errors, timeouts and refused connections that each reach showError with their message.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.Config;
import com.transsion.xuanniao.account.model.data.CountryData;

import a.a.a.a.b.session.SessionManager;
import accountserver.AccountServer;
import okhttp3.OkHttpClient;
import testutil.Host;

@RunWith(RobolectricTestRunner.class)
public class ResponseCallbackTest {
    /**
     * Every request goes to the country-list path; its normal answer holds 11 countries.
     */
    private static final String PATH = "/app/country/list";
    private AccountServer server;
    /**
     * The "AccountPrefs" preferences, where the refresh time, the time difference and the cloud
     * config are checked.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        prefs = Host.app().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Records what the SDK hands back; a retry sends the same request again, as the SDK's callbacks do. */
    static class Recorder extends ResponseCallback<CountryData> {
        final List<CountryData> results = new ArrayList<>();
        final List<String> errors = new ArrayList<>();
        /**
         * Counts onRetry calls. Each retry sends a new request with this same callback, so the
         * count shows how many retries the SDK allowed it.
         */
        int retries;

        Recorder() {
            super(Host.app(), CountryData.class);
        }

        @Override
        public void onResult(int code, CountryData data, String tag) {
            results.add(data);
        }

        @Override
        public void showError(BaseData error, String tag) {
            errors.add(error.message);
        }

        @Override
        public void onRetry() {
            retries++;
            send(this);
        }
    }

    /**
     * Posts an empty CountryData as the body; only the way the answer is handled matters here.
     */
    private static Recorder send(Recorder callback) {
        new NetworkProxy(Host.app()).postAsync(PATH, new CountryData(), callback);
        return callback;
    }

    /** Sends a request and waits until it and every retry it caused are answered and handled. */
    private static Recorder run() {
        Recorder callback = send(new Recorder());
        OkHttpClient client = HttpClientHolder.getClient(Host.app());
        // Checking the dispatcher and the main looper together keeps the wait going while a retry
        // sent from a callback is still pending.
        Host.waitUntil(() -> client.dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        return callback;
    }

    private static String text(int id) {
        return Host.app().getString(id);
    }

    @Test
    public void unauthorizedRefreshesTokenAndRetriesAtMostThreeTimes() {
        // Saves a session first so the 401 has tokens to refresh.
        SessionManager.SingletonHolder.instance.saveConfig("at0", "rt0");
        // One 401 and then one successful refresh: the request is retried once and the new tokens
        // replace the saved ones.
        server.failNext(PATH, 401, "{}");
        server.failNext("/sdk/login/refresh-token", 200, "{\"accessToken\":\"at1\",\"refreshToken\":\"rt1\"}");
        Recorder once = run();
        assertEquals(1, once.retries);
        assertEquals(1, once.results.size());
        assertEquals(11, once.results.get(0).countries.size());
        Config config = SessionManager.SingletonHolder.instance.getConfig();
        assertEquals("at1", config.token);
        assertEquals("rt1", config.refreshToken);
        // A refresh also records its time under key_refresh_time.
        assertTrue(prefs.getLong("key_refresh_time", 0) > 0);

        server.log.clear();
        // Four 401s in a row: the first three each refresh and retry, and the fourth is dropped.
        // That gives 4 requests, 3 refreshes and neither a result nor an error.
        for (int i = 0; i < 4; i++) {
            server.failNext(PATH, 401, "{}");
            server.failNext("/sdk/login/refresh-token", 200, "{\"accessToken\":\"a\",\"refreshToken\":\"r\"}");
        }
        Recorder limited = run();
        assertEquals(4, Host.count(server, PATH));
        assertEquals(3, Host.count(server, "/sdk/login/refresh-token"));
        assertEquals(3, limited.retries);
        assertTrue(limited.results.isEmpty() && limited.errors.isEmpty());
    }

    @Test
    public void keyRejectedAppliesKeyAndRetriesAtMostThreeTimes() {
        // Code 400301 makes the SDK post to apply-key before it sends the request again, and the
        // log shows that order.
        server.failNext(PATH, 400, "{\"code\":400301}");
        Recorder once = run();
        assertEquals("[POST /app/country/list -> 400, POST /sdk/config/apply-key -> 200, POST /app/country/list -> 200]",
                server.log.toString());
        assertEquals(1, once.retries);
        assertEquals(1, once.results.size());

        server.log.clear();
        // Same limit as for 401: after three key uploads and retries, the fourth rejection ends
        // silently.
        for (int i = 0; i < 4; i++) {
            server.failNext(PATH, 400, "{\"code\":400301}");
        }
        Recorder limited = run();
        assertEquals(4, Host.count(server, PATH));
        assertEquals(3, Host.count(server, "/sdk/config/apply-key"));
        assertEquals(3, limited.retries);
        assertTrue(limited.results.isEmpty() && limited.errors.isEmpty());
    }

    @Test
    public void clockSkewIsStoredAndRetriedAndTheSecondOneShowsAnError() {
        // A server clock 600000 ms, ten minutes, ahead of the device.
        long skew = 10 * 60 * 1000L;
        String body = "{\"code\":400302,\"errorExtend\":{\"currentTime\":" + (System.currentTimeMillis() + skew) + "}}";
        // Within the valid period of the saved cloud config the skew counts as none.
        prefs.edit().putString("key_cloud_config", "{\"validPeriod\":3600000,\"timeStamp\":"
                + System.currentTimeMillis() + "}").commit();
        server.failNext(PATH, 400, body);
        Recorder within = run();
        // Inside the valid period the stored difference is 0, yet the request is still retried
        // once and succeeds.
        assertEquals(0, prefs.getLong("key_time_diff", -1));
        assertEquals(1, within.retries);
        assertEquals(1, within.results.size());

        // With no cloud config the skew is stored. The same skew a second time ends in the
        // net-unavailable error rather than another try.
        prefs.edit().remove("key_cloud_config").commit();
        server.failNext(PATH, 400, body);
        server.failNext(PATH, 400, body);
        Recorder twice = run();
        // The 5000 ms tolerance covers the time between building the body and storing the
        // difference.
        assertTrue(Math.abs(prefs.getLong("key_time_diff", 0) - skew) < 5000);
        assertEquals("[" + text(R.string.xn_net_unavailable) + "]", twice.errors.toString());
    }

    @Test
    public void errorsTimeoutsAndFailuresReachShowErrorWithTheirMessage() throws Exception {
        // A 400 with its own message shows that message. A 500 falls back to the generic
        // unavailable text.
        server.failNext(PATH, 400, "{\"code\":400001,\"message\":\"bad request\"}");
        assertEquals("[bad request]", run().errors.toString());
        server.failNext(PATH, 500, "{\"code\":500}");
        assertEquals("[" + text(R.string.xn_net_unavailable) + "]", run().errors.toString());

        OkHttpClient shared = HttpClientHolder.getClient(Host.app());
        // Swaps in a client with a 300 ms read timeout; the finally block restores the shared
        // client for later tests.
        ReflectionHelpers.setStaticField(HttpClientHolder.class, "client",
                shared.newBuilder().readTimeout(300, TimeUnit.MILLISECONDS).build());
        // Accepts connections and never answers.
        try (ServerSocket silent = new ServerSocket(0)) {
            List<Socket> held = new ArrayList<>();
            // Accepted sockets are kept open in held, so the client waits for an answer and hits
            // the read timeout rather than a closed connection.
            Thread acceptor = new Thread(() -> {
                try {
                    while (true) {
                        held.add(silent.accept());
                    }
                } catch (Exception ignored) {
                }
            });
            acceptor.start();
            CryptoUtils.serverUrl = "http://127.0.0.1:" + silent.getLocalPort();
            assertEquals("[" + text(R.string.xn_request_timeout) + "]", run().errors.toString());
        } finally {
            ReflectionHelpers.setStaticField(HttpClientHolder.class, "client", shared);
        }
        int closedPort;
        // Opening and then closing a socket leaves a port with nothing listening, so the
        // connection is refused and the error is net-unavailable, not timeout.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        CryptoUtils.serverUrl = "http://127.0.0.1:" + closedPort;
        assertEquals("[" + text(R.string.xn_net_unavailable) + "]", run().errors.toString());
    }
}
