// Stand-in for the maker's Palm ID SDK account manager (com.transsion.palmsdk.account.XNManager):
// holds the AccountProvider the account SDK registers when it is loaded.
package com.transsion.palmsdk.account;

import android.app.Activity;
import android.content.Context;

import com.transsion.palmsdk.PalmID;

public class XNManager {

    private static final XNManager INSTANCE = new XNManager();

    private volatile AccountProvider accountProvider;

    public static XNManager getInstance() {
        return INSTANCE;
    }

    public void setAccountProvider(AccountProvider provider) {
        this.accountProvider = provider;
    }

    public AccountProvider getAccountProvider() {
        return accountProvider;
    }

    /**
     * What an account SDK offers to the host through XNManager.
     */
    public interface AccountProvider {

        boolean isLogged(Context context);

        String getToken();

        long getTokenExpiredTs(Context context);

        String getAccountInfo(Context context);

        void setToken(Context context, String token, String oldToken);

        boolean refreshToken(Context context, String token, PalmID.IPalmApiListener<String> listener);

        void getLoginRecord(Context context, int productKey, PalmID.IPalmApiListener<String> listener);

        void silentLogin(Context context, String token);

        void silentLogout(Context context, boolean isReLogin);

        void showBindPhoneDialog(Activity activity);

        void applyKey(Context context, String palmId, int serverMode);
    }
}
