/*
 * Single-method hook that applies a configuration to a CoreProxy.
 */
package com.xiaomi.analytics;

import com.xiaomi.analytics.remote.CoreProxy;

public interface PolicyConfiguration {
    void apply(CoreProxy core);
}
