package com.xiaomi.analytics.util;

import com.valmeren.core.StringDecoder;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class IoUtils {
    
    private static final String logTag = StringDecoder.decode("");
    
    public IoUtils() {
    }
    
    public static void closeQuietly(Closeable closeable) {
        if (null == closeable) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            Logger.withPrefix(logTag);
            StringDecoder.decode("");
        }
    }

    public static byte[] readStream(InputStream in) throws IOException {
        return IoUtils.readStreamWithBuffer(in, 1024);
    }
    
    public static byte[] readStreamWithBuffer(InputStream in, int bufferSize) throws IOException {
        if (in == null) {
            return null;
        }
        if (bufferSize <= 0) {
            bufferSize = 1;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[bufferSize];
        int bytesRead;
        while ((bytesRead = in.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
        output.close();
        in.close();
        return output.toByteArray();
    }
    
}
