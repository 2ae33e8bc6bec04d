package com.transsion.xuanniao.account.model.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import app.prefs.PreferenceProvider;

/**
 * The cloud config of the client. CloudConfigCallback saves it as JSON under "key_cloud_config"
 * in the "AccountPrefs" preferences, with timeStamp set to the time it was received.
 */
public class CloudConfigRes implements Serializable {

    public ArrayList<ConfigItem> cloudClientConfigs;

    //本地接收时间
    public long timeStamp;

    //服务器时间
    public long sysTime;

    //有效期（毫秒）
    public long validPeriod;

    public static class ConfigItem implements Serializable {

        public int type;

        public Map<String, Object> configMap;

    }

    /**
     * True when no config is saved, or the saved one is older than its valid period.
     */
    public static boolean needRefresh(Context context) {
        CloudConfigRes saved = loadSaved(context);
        return saved == null || System.currentTimeMillis() - saved.timeStamp > saved.validPeriod;
    }

    /**
     * The valid period of the saved config, or 0 when none is saved.
     */
    public static long getValidPeriod(Context context) {
        CloudConfigRes saved = loadSaved(context);
        return saved == null ? 0 : saved.validPeriod;
    }

    // A missing context, an empty value or unreadable JSON all count as nothing saved.
    private static CloudConfigRes loadSaved(Context context) {
        if (context == null) {
            return null;
        }
        String json = PreferenceProvider.get(context).preferences.getString("key_cloud_config", null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, CloudConfigRes.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
