// Stand-in for the IronSource mediation SDK (not served by any registry here): there is no integration to
// validate, so this only writes a note to the log.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {

    private IntegrationHelper() {
    }

    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", "IronSource stand-in: no SDK or adapters to validate");
    }
}
