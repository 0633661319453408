// Stand-in for Huawei HMS Core (not served): ConnectionResult. Not the real library.
package com.huawei.hms.api;

/**
 * Status codes of the HMS availability check.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
