/*
 * Works out a device brand from a system property or Build.BRAND. It uses that brand, or the
 * linked brand text read through SessionManager, to pick a URL path prefix and to substitute a
 * brand name for "TECNO" in text. The static noClientId flag is set by checkClientId from the
 * metadata of the "tech.palm.id" package. That flag short-circuits both getIdPrefix and
 * replaceBrand, so checkClientId has to run first for its result to count. In both methods a
 * non-empty linked brand takes priority over the device brand.
 */
package a.a.a.a.b.network;

import a.a.a.a.b.session.SessionManager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import tech.palm.lib.utils.CommonUtils;

public class BrandHelper {

    /**
     * Written only by checkClientId; true when the package metadata holds a null or empty client
     * id.
     */
    public static boolean noClientId = false;

    /**
     * Returns "Infinix", "itel", "TECNO" or "". A non-empty property maps xos, itel and hios,
     * ignoring case. Otherwise Build.BRAND is returned only on an exact, case-sensitive match, so
     * a brand of "tecno" gives "".
     */
    public static String getBrand() {
        String brand = CommonUtils.SystemPropertiesGet("ro.tranos.type");
        if (TextUtils.isEmpty(brand)) {
            brand = Build.BRAND;
            if ("Infinix".equals(brand) || "itel".equals(brand) || "TECNO".equals(brand)) {
                return brand;
            }
        } else {
            if ("xos".equalsIgnoreCase(brand)) {
                return "Infinix";
            } else if ("itel".equalsIgnoreCase(brand)) {
                return "itel";
            } else if ("hios".equalsIgnoreCase(brand)) {
                return "TECNO";
            }
        }
        return "";
    }

    public static String withBrandPath(String url) {
        String idPrefix = getIdPrefix();
        if (!TextUtils.isEmpty(idPrefix)) {
            // String.replace rewrites every occurrence. With prefix "itel-id",
            // ".../legal-agreement/x" becomes ".../itel-id/legal-agreement/x"; with an empty
            // prefix the URL is returned unchanged.
            return url.replace("legal-agreement", idPrefix + "/legal-agreement");
        }
        return url;
    }

    public static String getIdPrefix() {
        if (noClientId) {
            return "";
        }

        // Default prefix. A linked brand such as "TECNO ID", or any text other than the two
        // matched ones, keeps it.
        String idPrefix = "tecno-id";
        String linkedBd = SessionManager.SingletonHolder.instance.getLinkedBd();
        Log.d("com.palm.id.log", "lbd = " + linkedBd);
        if (!TextUtils.isEmpty(linkedBd)) {
            if ("itel ID".equalsIgnoreCase(linkedBd)) {
                idPrefix = "itel-id";
            } else if ("Infinix ID".equalsIgnoreCase(linkedBd)) {
                idPrefix = "infinix-id";
            }
        } else {
            String brand = getBrand();
            // An empty device brand returns the default, and so does "TECNO", because it matches
            // neither branch below.
            if (TextUtils.isEmpty(brand)) {
                return idPrefix;
            } else if ("itel".equalsIgnoreCase(brand)) {
                idPrefix = "itel-id";
            } else if ("Infinix".equalsIgnoreCase(brand)) {
                idPrefix = "infinix-id";
            }
        }
        return idPrefix;
    }

    public static String replaceBrand(String text, String brand) {
        if (TextUtils.isEmpty(brand)) {
            if (noClientId) {
                return text.replace("TECNO", "Palm");
            }

            String linkedBd = SessionManager.SingletonHolder.instance.getLinkedBd();
            Log.d("com.palm.id.log", "lbd = " + linkedBd);
            if (!TextUtils.isEmpty(linkedBd)) {
                // Takes the first space-separated word, so "Infinix ID" gives "Infinix". Any
                // non-empty stored value is used here, not only the known brands.
                brand = linkedBd.split(" ")[0];
                text = text.replace("TECNO", brand);
            } else {
                brand = getBrand();
                // When no brand can be found, the text is returned unchanged.
                if (!TextUtils.isEmpty(brand)) {
                    text = text.replace("TECNO", brand);
                }
            }
        } else {
            text = text.replace("TECNO", brand);
        }
        return text;
    }

    public static boolean checkClientId(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo("tech.palm.id", PackageManager.GET_META_DATA);
            String clientId = appInfo.metaData.getString("com.palm.id.clientId");
            // Any failure lands in the catch and clears the flag, for example the package not
            // being installed or the app having no metadata bundle.
            noClientId = clientId == null || clientId.length() == 0;
            return noClientId;
        } catch (Exception e) {
            noClientId = false;
            return false;
        }
    }

}
