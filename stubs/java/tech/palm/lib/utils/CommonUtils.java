// Stand-in for the maker's utility library (tech.palm.lib.utils.CommonUtils): reads a system
// property.
package tech.palm.lib.utils;

public class CommonUtils {

    /**
     * android.os.SystemProperties.get(key) read by reflection; "" when it cannot be read.
     */
    public static String SystemPropertiesGet(String key) {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
            return value != null ? (String) value : "";
        } catch (Exception e) {
            return "";
        }
    }
}
