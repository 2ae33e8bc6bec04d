// Stand-in for the maker's core library device information (com.transsion.core.deviceinfo.DeviceInfo):
// the advertising id. No advertising-id service is reachable here, so it is always "".
package com.transsion.core.deviceinfo;

public class DeviceInfo {

    public static String getGAId() {
        return "";
    }
}
