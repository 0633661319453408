// Stand-in for Huawei HMS Core (not served): HuaweiApiAvailability. Not the real library; HMS
// always reports missing.
package com.huawei.hms.api;

import android.content.Context;

/**
 * Availability check that always answers SERVICE_MISSING.
 */
public class HuaweiApiAvailability {

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    private HuaweiApiAvailability() {
    }

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
