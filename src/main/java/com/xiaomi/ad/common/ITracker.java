/*
 * Reporting contract for exceptions tagged with an event name and category, and for status
 * messages tied to a server.
 */
package com.xiaomi.ad.common;

import android.content.Context;

public interface ITracker {
    void trackException(Context context, String eventName, String eventCategory, Throwable throwable);

    void trackMessage(Context context, String eventServer, String status);
}
