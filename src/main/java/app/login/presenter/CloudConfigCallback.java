/*
 * Handles the cloud-config response for the login presenter. When the view is attached and the
 * response has a config list, it stamps the receive time and works out the server-to-device clock
 * offset. It then stores the whole response as JSON together with that offset, plus the two
 * version strings from config items of type 15. All of these go into one batch that is committed
 * once before the same JSON is passed to remoteConfigReceived.
 */
package app.login.presenter;

import android.content.Context;

import app.net.ResponseCallback;
import app.prefs.PreferenceEditor;
import app.prefs.PreferenceProvider;
import com.google.gson.Gson;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import tech.palm.lib.athena.AthenaImpl;

public class CloudConfigCallback extends ResponseCallback {
    public final LoginPresenter presenter;

    public CloudConfigCallback(LoginPresenter presenter, Context context, Class cls) {
        super(context, cls);
        this.presenter = presenter;
    }

    @Override
    public void onResult(int errCode, Object response, String errMsg) {
        CloudConfigRes cloudConfigRes = (CloudConfigRes) response;
        if (!presenter.isViewAttached() || cloudConfigRes == null || cloudConfigRes.cloudClientConfigs == null) {
            return;
        }

        // timeStamp is set before serialising, so the stored JSON records when this response was
        // received.
        cloudConfigRes.timeStamp = System.currentTimeMillis();
        // Positive when the server clock is ahead. For example, sysTime 10000 against a local 9000
        // gives 1000, which is kept only when validPeriod is below 1000.
        long timeDiff = cloudConfigRes.sysTime - System.currentTimeMillis();
        // A clock difference within the valid period is not stored
        if (Math.abs(timeDiff) <= cloudConfigRes.validPeriod) {
            timeDiff = 0;
        }
        String configJson = new Gson().toJson(cloudConfigRes);
        PreferenceEditor pe = PreferenceProvider.get(presenter.getActivity());

        for (CloudConfigRes.ConfigItem ci : cloudConfigRes.cloudClientConfigs) {
            if (ci != null && ci.type == 15 && ci.configMap != null) {
                // String.valueOf turns a missing key into the text "null" rather than a null
                // reference, so a string is written either way.
                String privacyVersion = String.valueOf(ci.configMap.get("privacyVersion"));
                String userAgreementVersion = String.valueOf(ci.configMap.get("userAgreementVersion"));
                // Every put on pe.editor is preceded by edit(), and all puts wait for the single
                // commit below.
                pe.edit();
                pe.editor.putString("privacy_version", privacyVersion);
                pe.edit();
                pe.editor.putString("user_agreement_version", userAgreementVersion);
            }
        }
        pe.edit();
        pe.editor.putString("key_cloud_config", configJson);
        pe.edit();
        pe.editor.putLong("key_time_diff", timeDiff);

        // One commit covers the version keys, the config JSON and the clock offset together.
        pe.commit();
        AthenaImpl.getInstance(presenter.getActivity()).remoteConfigReceived(configJson);
    }

    @Override
    public void onRetry() {
    }
}
