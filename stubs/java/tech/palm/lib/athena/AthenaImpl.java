// Stand-in for the maker's analytics library (tech.palm.lib.athena.AthenaImpl): each event the
// account SDK reports is written to the log (tag "Athena") with its name and arguments.
package tech.palm.lib.athena;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * getInstance ignores its context and always returns the one shared instance. Each method only
 * logs one debug line: the event name, then space-separated key=value pairs. trackAccountEvent
 * takes those pairs from the bundle, and a null bundle gives the name alone.
 */
public class AthenaImpl {

    private static final String TAG = "Athena";

    private static final AthenaImpl INSTANCE = new AthenaImpl();

    public static AthenaImpl getInstance(Context context) {
        return INSTANCE;
    }

    @SuppressWarnings("deprecation")
    public void trackAccountEvent(String event, Bundle params) {
        StringBuilder text = new StringBuilder(event);
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.d(TAG, text.toString());
    }

    public void remoteConfigReceived(String configJson) {
        log("remoteConfigReceived", "config=" + configJson);
    }

    public void networkInvalidShow() {
        log("networkInvalidShow");
    }

    public void hcNetworkInvalidShow() {
        log("hcNetworkInvalidShow");
    }

    public void pcNetworkInvalidShow() {
        log("pcNetworkInvalidShow");
    }

    public void loginShow(String source, String accountType) {
        log("loginShow", "source=" + source, "accountType=" + accountType);
    }

    public void loginCl(String accountType) {
        log("loginCl", "accountType=" + accountType);
    }

    public void loginStart(String verifyType, int captchaFailCount, int phoneCodeCount, int mailCodeCount) {
        log("loginStart", "verifyType=" + verifyType, "captchaFailCount=" + captchaFailCount,
                "phoneCodeCount=" + phoneCodeCount, "mailCodeCount=" + mailCodeCount);
    }

    public void loginEnd(String verifyType, int result, String reason, long duration) {
        log("loginEnd", "verifyType=" + verifyType, "result=" + result, "reason=" + reason,
                "duration=" + duration);
    }

    public void loginSuccess(String privacyVersion, String userAgreementVersion, String extPrivacyVersion,
                             String extUserAgreementVersion, String extDeveloperPolicyVersion) {
        log("loginSuccess", "privacyVersion=" + privacyVersion, "userAgreementVersion=" + userAgreementVersion,
                "extPrivacyVersion=" + extPrivacyVersion, "extUserAgreementVersion=" + extUserAgreementVersion,
                "extDeveloperPolicyVersion=" + extDeveloperPolicyVersion);
    }

    public void getSmsCl(String accountType, int sentCount) {
        log("getSmsCl", "accountType=" + accountType, "sentCount=" + sentCount);
    }

    public void smsSentShow(String accountType) {
        log("smsSentShow", "accountType=" + accountType);
    }

    public void getSmsResult(int result, String reason, String accountType, int sentCount) {
        log("getSmsResult", "result=" + result, "reason=" + reason, "accountType=" + accountType,
                "sentCount=" + sentCount);
    }

    public void smsExceedShow(String accountType) {
        log("smsExceedShow", "accountType=" + accountType);
    }

    public void picVerifyShow() {
        log("picVerifyShow");
    }

    public void picVerifyCl() {
        log("picVerifyCl");
    }

    public void picVerifyWrongShow() {
        log("picVerifyWrongShow");
    }

    public void modifyMccShow() {
        log("modifyMccShow");
    }

    public void modifyMccCl(String countryCode) {
        log("modifyMccCl", "countryCode=" + countryCode);
    }

    public void selectMccCl(String countryCode) {
        log("selectMccCl", "countryCode=" + countryCode);
    }

    public void accountFillCl(String accountType, int length) {
        log("accountFillCl", "accountType=" + accountType, "length=" + length);
    }

    /**
     * Values are appended as given, so a null argument prints as the text null.
     */
    private static void log(String event, String... args) {
        StringBuilder text = new StringBuilder(event);
        for (String arg : args) {
            text.append(' ').append(arg);
        }
        Log.d(TAG, text.toString());
    }
}
