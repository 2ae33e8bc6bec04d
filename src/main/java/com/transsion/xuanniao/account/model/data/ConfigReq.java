/*
 * Gathers device, app, network and account details into one request object through generateReq,
 * which reads system properties, the telephony and connectivity services, the package manager, a
 * device-info content provider and the session's stored account. Each source is read on its own,
 * so one missing source leaves only its field empty. A null context leaves mcc, language,
 * appVersion and cpuId null and network at "none", while osVersion, gaid, the Build fields and
 * appId are still filled. getOsVersion and getCpuId catch their own exceptions and return null
 * rather than throwing.
 */
package com.transsion.xuanniao.account.model.data;

import app.config.AppConfig;
import a.a.a.a.b.session.AppContextStore;
import a.a.a.a.b.session.SessionManager;
import a.a.a.a.b.session.SessionStore;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.transsion.core.deviceinfo.DeviceInfo;

import hyperion.hap.IStoreManager;
import hyperion.hap.StoreManagerLite;

import java.io.Serializable;
import java.lang.reflect.Method;

public class ConfigReq implements Serializable {

    /**
     * Vendor OS version read from system properties; getOsVersion sets the fallback order.
     */
    public String osVersion;

    public String gaid;

    /**
     * Mobile country code, the first three characters of the network operator, or null.
     */
    public String mcc;

    /**
     * Lowercased language code of the context's current locale, for example "en".
     */
    public String language;


    //手机品牌
    public String brand;

    //操作系统版本号
    public String androidVersion;

    //手机产商的修改版本号
    public String buildNumber;

    //业务组标识
    public String businessGroup;

    //安卓包的版本号
    public String appVersion;

    //wifi 2G 3G 4G 5G none
    public String network;

    public String openId;


    public String accountId;
    public String versionId;


    //当前终端cpuId
    public String cpuId;

    public String appId;


    /**
     * Builds a fresh request on each call with nothing cached, so every call repeats the provider
     * query, the package lookup and the account JSON parse.
     */
    public static ConfigReq generateReq(Context context) {
        ConfigReq req = new ConfigReq();
        req.osVersion = getOsVersion();
        req.gaid = DeviceInfo.getGAId();
        // Each context-dependent field is guarded the same way and stays null without a context.
        req.mcc = context == null ? null : getOperatorMccOrLegacy(context);// 运营商
        req.language = context == null ? null : context.getResources().getConfiguration().locale.getLanguage().toLowerCase();


        // The Build fields come from the platform and need no context; businessGroup is always
        // sent as an empty string.
        req.brand = Build.BRAND;

        //系统版本号
        req.androidVersion = Build.VERSION.RELEASE;
        //程序修订版本号
        req.buildNumber = Build.DISPLAY;
        //业务组标识
        req.businessGroup = "";

        // appVersion is set only when there is a context. It stays null without one and becomes
        // the empty string when the package lookup throws.
        if (context != null) {
                String packageName = context.getPackageName();
                String version = "";
                try {
                    PackageInfo pInfo = context.getPackageManager()
                            .getPackageInfo(packageName, 0);
                    version = pInfo.versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            //该手机上安装的该应用的版本
            req.appVersion = version;
        }

        Context applicationContext = context == null ? null : context.getApplicationContext();
        // Network starts as "none" and stays so when there is no context, no ConnectivityManager,
        // or no available active network.
        String networkType = "none";
        ConnectivityManager cm = applicationContext == null ? null : (ConnectivityManager) applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            //网络状态正常
            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                //wifi
                NetworkInfo networkInfo = cm
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // state为WIFI的连接状态
                NetworkInfo.State state = networkInfo == null ? null : networkInfo.getState();
                // Wi-Fi is checked first, so a connected or connecting Wi-Fi network gives "wifi"
                // even when the active network is of another type.
                if (state != null
                        && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    networkType = "wifi";
                } else {
                    // Otherwise the mobile network decides. A missing mobile NetworkInfo, or one
                    // that is neither connected nor connecting, gives "none".
                    networkInfo = cm
                            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (networkInfo == null) {
                        networkType = "none";
                    } else {
                        state = networkInfo.getState();
                        String strSubTypeName = networkInfo.getSubtypeName();
                        if (state != null
                                && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                            // The generation comes from the active network's subtype, while the
                            // fallback names below come from the mobile network's subtype name.
                            // For example, NETWORK_TYPE_HSPA gives "3G" and NETWORK_TYPE_LTE gives
                            // "4G".
                            switch (activeNetInfo.getSubtype()) {
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_IDEN: // api< 8: replace by
                                    // 11
                                    networkType = "2G";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B: // api< 9: replace by
                                    // 12
                                case TelephonyManager.NETWORK_TYPE_EHRPD: // api< 11: replace by
                                    // 14
                                case TelephonyManager.NETWORK_TYPE_HSPAP: // api< 13: replace by
                                    // 15
                                    networkType = "3G";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE: // api< 11: replace by
                                    // 13
                                    networkType = "4G";
                                    break;
                                // Every subtype not listed lands here. The names TD-SCDMA, WCDMA
                                // or CDMA2000, in any case, map to "3G"; every other value, an
                                // unknown subtype included, maps to "5G".
                                default:
                                    if (strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                            || strSubTypeName.equalsIgnoreCase("WCDMA")
                                            || strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                                        networkType = "3G";
                                    } else {
                                        networkType = "5G";
                                    }
                                    break;
                            }
                        } else {
                            networkType = "none";
                        }
                    }
                }
            }
        }
        req.network = networkType;


        // accountId is taken from the JSON saved under the key "account". It stays null when there
        // is no session store or the saved string is empty.
        AccountRes accountRes = null;
        SessionStore store = SessionManager.SingletonHolder.instance.store;
        if (store != null) {
            // The session store is cast to AppContextStore to reach the context that the store
            // manager is created with.
            Context storeContext = ((AppContextStore) store).appContext;
            String accountJson = ((IStoreManager) StoreManagerLite.Companion.getInstance(storeContext.getApplicationContext()))
                    .loadString("account");
            if (!TextUtils.isEmpty(accountJson)) {
                accountRes = new Gson().fromJson(accountJson, AccountRes.class);
            }
        }
        if (accountRes != null){
            req.accountId = accountRes.xuanniaoId;
        }

        req.cpuId = context == null ? null : getCpuId(context);
        // appId comes from the app-wide config holder and is set whether or not a context was
        // given.
        req.appId = AppConfig.Holder.instance.appId;

        return req;
    }

    /**
     * Reads the primary OS version property and falls back to the secondary one when the first is
     * null or empty. The result can still be null or empty when both lookups give nothing.
     */
    public static String getOsVersion() {
        String osVersion = SystemPropertiesGet("ro.tranos.version");
        if (TextUtils.isEmpty(osVersion)){
            osVersion = SystemPropertiesGet("ro.os_product.version");
        }
        return osVersion;
    }

    /**
     * Calls android.os.SystemProperties.get(String) by reflection because that class is not part
     * of the public SDK. Any reflective failure is printed and yields null.
     */
    public static String SystemPropertiesGet(String key) {
        String value = null;
        try {
            Class<?> systemPropertyClazz = Class.forName("android.os.SystemProperties");

            Method method = systemPropertyClazz.getMethod("get", String.class);

            value = (String) method.invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Takes the first three characters of the network operator, which hold the mobile country
     * code; for example, "31026" gives "310". A null, empty or two-character string gives null.
     */
    public static String getOperatorMccOrLegacy(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager.getNetworkOperator();
        return !TextUtils.isEmpty(operator) && operator.length() > 2 ? operator.substring(0, 3) : null;
    }


    @SuppressLint("all")
    public static String getCpuId(Context context) {
        Cursor cursor = null;
        String cpuId = null;
        ContentResolver resolver = context.getContentResolver();
        Uri providerUri = Uri.parse("content://com.hoffnung.DeviceInfoProvider");
        try {
            cursor = resolver.query(providerUri, null, null, null, null);
            if(cursor == null){
                // The early return still runs finally, but the cursor is null there, so there is
                // nothing to close.
                return cpuId;
            }

            if (cursor.getCount() > 0) {   //读取第一行的cpuid
                cursor.moveToFirst();
                cpuId = cursor.getString(cursor.getColumnIndex("cpuid"));
            }
        } catch (Exception e) {

        }finally {

            // Closes the cursor on every path, including after a caught exception, unless it is
            // already closed.
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }

        return cpuId;
    }

}
