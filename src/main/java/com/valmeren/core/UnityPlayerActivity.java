/*
 * Activity type with no members of its own; all of its behaviour comes from MiActivity.
 */
package com.valmeren.core;

public class UnityPlayerActivity extends MiActivity {
}
