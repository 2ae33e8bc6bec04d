package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.function.BooleanSupplier;

import a.a.a.a.b.network.NetworkDialog;
import a.a.a.a.b.session.SessionManager;
import accountserver.AccountServer;
import app.net.CryptoUtils;

/** What the tests' host app does: the server stand-in, the network, and waiting for answers. */
public final class Host {

    private Host() {
    }

    /** Starts the account server stand-in on a free port, points the SDK at it, goes online. */
    public static AccountServer startServer() throws Exception {
        AccountServer server = new AccountServer(0);
        server.start();
        CryptoUtils.serverUrl = server.getUrl();
        // Singletons outlive a test; each test starts with a session of its own application.
        SessionManager.SingletonHolder.instance = new SessionManager();
        NetworkDialog.SingletonHolder.instance = new NetworkDialog();
        online(true);
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static NetworkInfo lastNetwork;

    /** Wi-Fi as the active network, or no active network at all. */
    public static void online(boolean on) {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        if (on) {
            if (cm.getActiveNetworkInfo() == null) {
                shadowOf(cm).setActiveNetworkInfo(lastNetwork);
            }
            NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        } else {
            if (cm.getActiveNetworkInfo() != null) {
                lastNetwork = cm.getActiveNetworkInfo();
            }
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the server has answered the path n times in all. */
    public static void waitForRequest(AccountServer server, String path, int n) {
        waitUntil(() -> count(server, path) >= n);
    }

    public static int count(AccountServer server, String path) {
        int c = 0;
        synchronized (server.log) {
            for (String line : server.log) {
                if (line.contains(" " + path + " ")) {
                    c++;
                }
            }
        }
        return c;
    }
}
