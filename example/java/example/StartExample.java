/*
 * Drives the SDK as a host would, in the order each step relies on: the SDK's address is set
 * before any request is made, the network reports Wi-Fi, the key upload must be answered before
 * the page opens, and the page is read only after its config request is answered. Answers reach
 * the SDK on the main looper, which Robolectric runs only when told to, so waitFor idles it while
 * polling the server's log.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import com.transsion.palmsdk.account.XNManager;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import accountserver.AccountServer;
import app.net.CryptoUtils;

/**
 * The start: does the host app's part and no more. It starts the account server stand-in, points
 * the SDK at it, loads PalmInitialize and asks its provider to upload the key, registers a pending
 * auth request, opens the login page and prints what the page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Port 0 is passed, and the address is read back with getUrl rather than fixed here.
        AccountServer server = new AccountServer(0);
        server.start();
        try {
            // getApiUrl appends each path to this static field when it is called, so setting it
            // before any request sends every request here instead of to the default
            // localhost:8480.
            CryptoUtils.serverUrl = server.getUrl();
            Application app = RuntimeEnvironment.getApplication();
            ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
            NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            // The active network is given Wi-Fi transport, so the device counts as online.
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

            Class.forName("com.transsion.xuanniao.account.api.PalmInitialize");
            XNManager.getInstance().getAccountProvider().applyKey(app, "example-palm-id", 1);
            waitFor(server, "/sdk/config/apply-key");

            // The id "auth-1" is the value passed as the "auth_request" extra below, which ties
            // the page to this pending request.
            PalmAuthManager.getInstance(app).addAuthRequest(new PalmAuthRequest("auth-1", "example-app"));
            Intent intent = new Intent(app, LoginActivity.class)
                    .putExtra("auth_request", "auth-1").putExtra("isFinish", true);
            LoginActivity page = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
            waitFor(server, "/app/cloud/config");

            AccountInput account = page.findViewById(R.id.accountInput);
            System.out.println("Login page");
            System.out.println("  title:     " + ((TextView) page.findViewById(R.id.noteTitle)).getText());
            System.out.println("  agreement: " + ((TextView) page.findViewById(R.id.agreement)).getText());
            System.out.println("  phone:     " + account.ccText.getText() + " " + account.getEdit().getHint());
            System.out.println("  login:     " + page.loginButton.getText()
                    + (page.loginButton.isEnabled() ? " (enabled)" : " (disabled)"));
            System.out.println("  tips:      " + ((TextView) page.findViewById(R.id.tvLoginTips)).getText());
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper until the server has answered the path, for ten seconds at most. */
    private static void waitFor(AccountServer server, String path) throws InterruptedException {
        // 200 rounds of at least 50 ms each give the ten-second limit, and each round first runs
        // the tasks waiting on the main looper.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (server.log) {
                for (String line : server.log) {
                    if (line.contains(path)) {
                        // A short pause and a second idle let the answer's callback reach the main
                        // looper and run before returning.
                        Thread.sleep(100);
                        shadowOf(Looper.getMainLooper()).idle();
                        return;
                    }
                }
            }
            Thread.sleep(50);
        }
        // A timeout only prints a note, so the test goes on and still prints what the page shows.
        System.out.println("  (no answer for " + path + ")");
    }
}
