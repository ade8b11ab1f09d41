package com.miui.zeus.utils.intent;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.valmeren.core.XorDecryptor;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * intent定向的辅助类
 */
class IntentResolver {
    private static final String TAG = XorDecryptor.decrypt("", "");

    private IntentResolver() {
    }

    public static void resolveAndSetPackage(Intent intent, Context context) {
        if (intent == null || intent.getScheme() == null) return;
        String packageName = findTargetPackage(intent, context);
        if (packageName == null) return;
        intent.setPackage(packageName);
    }

    private static boolean matchesDataAuthority(Intent intent, ResolveInfo resolveInfo) {
        Uri uri = intent.getData();
        if (uri == null) return false;
        if (!resolveInfo.filter.hasDataAuthority(uri)) return false;
        Iterator<IntentFilter.AuthorityEntry> iterator = resolveInfo.filter.authoritiesIterator();
        if (iterator == null) return false;
        while (iterator.hasNext()) {
            IntentFilter.AuthorityEntry authority = iterator.next();
            if (TextUtils.equals(authority.getHost(), uri.getHost())) {
                return true;
            }
        }
        return false;
    }

    private static String findTargetPackage(Intent intent, Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infoList = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        if (infoList == null) return null;
        if (infoList.size() == 1) return infoList.get(0).activityInfo.packageName;
        else if (infoList.size() > 1) {
            Collections.sort(infoList,
                    new ResolveInfo.DisplayNameComparator(pm));
            String targetPackage = null;
            ResolveInfo fallbackInfo = null;
            ResolveInfo priorityInfo = null;
            for (ResolveInfo resolveInfo : infoList) {
                if (TextUtils.equals(resolveInfo.activityInfo.packageName, XorDecryptor.decrypt("", ""))) {
                    fallbackInfo = resolveInfo;
                } else if (TextUtils.equals(resolveInfo.activityInfo.packageName, XorDecryptor.decrypt("", ""))) {
                    priorityInfo = resolveInfo;
                }
            }
            if (priorityInfo != null) {
                return priorityInfo.activityInfo.packageName;
            }
            for (ResolveInfo resolveInfo : infoList) {
                if (matchesDataAuthority(intent, resolveInfo)) {
                    targetPackage = resolveInfo.activityInfo.packageName;
                    break;
                }
            }
            if (targetPackage != null) {
                return targetPackage;
            }
            String scheme = intent.getScheme();
            ActivityInfo activityTarget;
            if (fallbackInfo != null) {
                activityTarget = fallbackInfo.activityInfo;
            } else if (scheme != null
                    && (scheme.equals(XorDecryptor.decrypt("", "")) || scheme.equals(XorDecryptor.decrypt("", "")))) {
                return XorDecryptor.decrypt("", "");
            } else {
                activityTarget = infoList.get(0).activityInfo;
            }
            targetPackage = activityTarget.packageName;
            return targetPackage;
        }
        return null;
    }

}
