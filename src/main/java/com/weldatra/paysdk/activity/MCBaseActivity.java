package com.weldatra.paysdk.activity;

import android.app.Activity;

/**
 * The base of the SDK's screens.
 */
public class MCBaseActivity extends Activity {

    /** A view id by name in the app's package. */
    protected int getId(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }
}
