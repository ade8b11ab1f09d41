package com.miui.zeus.utils.intent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.device.DeviceUtils;

import java.net.URISyntaxException;

public class IntentLauncher implements AppLauncher {

    private static final String TAG = XorDecryptor.decrypt("", "");

    private boolean startActivitySafely(Intent intent, Context activityContext) {
        try {
            activityContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.verbose(TAG, XorDecryptor.decrypt("", ""), e);
            return false;
        }
    }

    @Override
    public boolean launchIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            Logger.verbose(TAG, XorDecryptor.decrypt("", ""));
            return false;
        }

        boolean isIntentStarted = false;
        if (TextUtils.isEmpty(intent.getPackage())) {
            Intent intentCopy = new Intent(intent);
            IntentResolver.resolveAndSetPackage(intentCopy, context);
            isIntentStarted = startActivitySafely(intentCopy, context);
        }
        if (!isIntentStarted) {
            // Fall back to the original intent
            isIntentStarted = startActivitySafely(intent, context);
        }
        return isIntentStarted;
    }

    @Override
    public boolean launchUri(Context context, String uriData) {
        return launchUriWithPackage(context, uriData, null);
    }

    @Override
    public boolean launchUriWithPackage(Context context, String uriData, String preferPackage) {
        Intent intent = null;
        // Create intent from uri
        if (!TextUtils.isEmpty(uriData)) {
            try {
                intent = Intent.parseUri(uriData, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            } catch (URISyntaxException e) {
                Logger.verbose(TAG, XorDecryptor.decrypt("", ""), e);
            }
        }
        // Patch package name to intent
        if (!TextUtils.isEmpty(preferPackage) && DeviceUtils.isPackageInstalled(context, preferPackage)) {
            if (intent == null) {
                intent = context.getPackageManager().getLaunchIntentForPackage(preferPackage);
            } else {
                intent.setPackage(preferPackage);
            }
        }
        // Start activity
        boolean isIntentStarted = false;
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            isIntentStarted = launchIntent(context, intent);
        }
        return isIntentStarted;
    }
}
