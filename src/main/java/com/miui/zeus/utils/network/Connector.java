/*
 * One-method contract that executes a Request and returns its HttpResponse.
 */
package com.miui.zeus.utils.network;

public interface Connector {
    HttpResponse execute(Request request);
}
