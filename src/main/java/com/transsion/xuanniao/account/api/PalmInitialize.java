/*
 * Installs an account provider into the XNManager singleton, once, when this class is first
 * initialized. Most provider members return fixed answers (false, null, 0) or do nothing; applyKey
 * is the only one that does work. It first sets the server mode in both BaseModeApp.MODE and
 * PalmConstants.SERVER_MODE and records the client id. Then, when the session manager is ready, no
 * key is marked uploaded and a network is active, it posts the signature-derived key to
 * /sdk/config/apply-key. Only the callback's onResult sets the uploaded flag, so later calls post
 * again until it runs.
 */
package com.transsion.xuanniao.account.api;

import app.config.ClientConfig;
import app.net.CryptoUtils;
import app.net.NetworkProxy;
import app.net.ResponseCallback;
import a.a.a.a.b.session.SessionManager;
import a.a.a.a.b.network.BrandHelper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.account.XNManager;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;

import java.io.Serializable;

import tech.palm.lib.net.BaseModeApp;

public class PalmInitialize implements Serializable {


    static {
        // Runs once per class loader, on the first static access or instantiation of
        // PalmInitialize, so the provider is registered before any of those uses proceed.
        initialize();
    }

    private static void initialize() {
        XNManager.getInstance().setAccountProvider(new XNManager.AccountProvider() {
            @Override
            public boolean isLogged(Context context) {
               // Always reports not logged in; together with the null, 0 and empty members below,
               // XNManager gets no account data or actions from this provider.
               return false;
            }

            @Override
            public String getToken() {
                return null;
            }

            @Override
            public long getTokenExpiredTs(Context context) {
                return 0L;
            }

            @Override
            public String getAccountInfo(Context context) {
                return null;
            }

            @Override
            public void setToken(Context context, String token, String oldToken) {

            }

            @Override
            public boolean refreshToken(Context context, String token, PalmID.IPalmApiListener<String> listener) {
                return false;
            }

            @Override
            public void getLoginRecord(Context context, int productKey, PalmID.IPalmApiListener<String> listener) {

            }

            @Override
            public void silentLogin(Context context, String token) {

            }

            @Override
            public void silentLogout(Context context, boolean isReLogin) {

            }

            @Override
            public void showBindPhoneDialog(Activity activity) {

            }

            @Override
            public void applyKey(Context context, String palmId, int serverMode) {
                try {
                    // Mode 2 wins when the caller asks for it or the debug.palmsdk.test_mode flag
                    // is set, even if serverMode is 3. Example: serverMode 3 with the flag true
                    // gives MODE 2, while serverMode 3 with the flag false gives 3. Any other
                    // value leaves both mode fields unchanged.
                    if(serverMode == 2 || CryptoUtils.getFlag(context,"debug.palmsdk.test_mode",false)){
                        BaseModeApp.MODE = 2;
                        PalmConstants.SERVER_MODE = 2;
                    }else if(serverMode == 3){
                        BaseModeApp.MODE = 3;
                        PalmConstants.SERVER_MODE = 3;
                    }
                } catch (Exception e) {
                    // A failure while reading the flag is only logged, and the key upload below
                    // still proceeds.
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                }
                try {
                    // Runs inside the outer try, so an exception here skips the client id update
                    // and the upload.
                    BrandHelper.checkClientId(context);

                    // Stored before the ready and uploaded checks, so the client id is updated
                    // even when the method returns early.
                    ClientConfig.instance.clientId = palmId;
                    SessionManager sessionManager = SessionManager.SingletonHolder.instance;
                    // Both early returns come before any network lookup, so nothing is checked or
                    // sent until the session is ready, and nothing is sent again once the key is
                    // marked uploaded.
                    if (!sessionManager.ready) {
                        return;
                    }
                    if (sessionManager.isKeyUploaded()) {
                        return;
                    }

                    // Stays false when context is null, the connectivity service is missing, or
                    // the lookup throws; any of these skips the upload.
                    boolean isOnline = false;
                    if (context != null) {
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (connectivityManager != null) {
                            try {
                                // On API 23+, an active network with a Wi-Fi, cellular, VPN or
                                // Ethernet transport counts as online, whether or not it has been
                                // validated. Older versions use NetworkInfo.isConnected instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    Network network = connectivityManager.getActiveNetwork();
                                    if (network != null) {
                                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                                        isOnline = capabilities != null
                                                && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
                                    }
                                } else {
                                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                                    if (activeNetwork != null) {
                                        isOnline = activeNetwork.isConnected();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (!isOnline) {
                        return;
                    }

                    // The public key goes in as Base64 and the signature hash as keyId, both from
                    // the session manager; deviceId is filled in just before posting.
                    ApplyKeyReq request = new ApplyKeyReq();
                    request.publicKey1061 = SessionManager.SingletonHolder.instance.getSignatureBase64(context);
                    request.keyId = SessionManager.SingletonHolder.instance.getSignatureHash(context);
                    ResponseCallback callback = new ResponseCallback(context, "", BaseData.class) {
                        @Override
                        public void onResult(int resultCode, Object result, String stackTrace) {
                            // Runs only for a 2xx answer (failures reach showError), and marks
                            // the key as uploaded so later applyKey calls skip the upload.
                            SessionManager.SingletonHolder.instance.setKeyUploaded(true);
                        }

                        // Nothing is retried here; the key stays unmarked, so the next applyKey
                        // call posts again.
                        @Override
                        public void onRetry() {

                        }
                    };
                    NetworkProxy proxy = new NetworkProxy(context);
                    request.deviceId = CryptoUtils.getDeviceId(context);
                    // The post is asynchronous, so applyKey returns before any answer arrives.
                    proxy.postAsync("/sdk/config/apply-key", request, callback);
                } catch (Exception e) {
                    // Any Exception from the client id check through posting is logged and
                    // swallowed, so none propagates out of applyKey.
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                }
            }

        });
    }
}
