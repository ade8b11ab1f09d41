/*
 * Immutable holder of a response's status code, content length and body stream; only the status
 * check and the stream are exposed.
 */
package com.miui.zeus.utils.network;

import java.io.InputStream;

public class HttpResponse {
    private final int statusCode;
    private final long contentLength;
    private final InputStream stream;

    public HttpResponse(int statusCode, long contentLength, InputStream stream) {
        this.statusCode = statusCode;
        this.contentLength = contentLength;
        this.stream = stream;
    }

    public boolean isSuccessful() {
        // Integer division keeps the hundreds digit, so 200 through 299 succeed while 199 and 300
        // do not.
        return statusCode / 100 == 2;
    }

    public InputStream getInputStream() {
        return stream;
    }
}
