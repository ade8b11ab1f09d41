/*
 * Launches, from a Context, an Intent, a URI string, or a URI with a preferred package.
 */
package com.miui.zeus.utils.intent;

import android.content.Context;
import android.content.Intent;

public interface AppLauncher {
    boolean launchIntent(Context context, Intent intent);

    boolean launchUri(Context context, String uriData);

    boolean launchUriWithPackage(Context context, String uriData, String preferPackage);
}
