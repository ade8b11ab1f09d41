/*
 * Enum of six ad outcomes, from loading to reward.
 */
package com.miui.zeus.utils.analytics;

// The ad events that the ad listeners report
public enum AdEvent {
    LOAD_SUCCESS,
    LOAD_FAILED,
    IMPRESSION,
    CLICK,
    CLOSE,
    REWARD
}
