package com.miui.zeus.animcache;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.io.FileUtils;
import com.miui.zeus.utils.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileValidator {
    private static final String TAG = XorDecryptor.decrypt("", "");
    private static final String MAGIC = XorDecryptor.decrypt("", "");

    private FileValidator() {
    }

    public static boolean isValidFile(File file) {
        if (!FileUtils.isFileExists(file)) {
            return false;
        }

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return hasMagicHeader(inputStream);
        } catch (Exception e) {
            Logger.verbose(TAG, XorDecryptor.decrypt("", "") + file.getAbsolutePath() + XorDecryptor.decrypt("", ""), e);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return false;
    }

    public static boolean hasMagicHeader(InputStream inputStream) {
        if (inputStream == null) {
            return false;
        }

        try {
            StringBuffer data = new StringBuffer();
            int sampleLength = MAGIC.length() * 2;
            for (int i = 0; i < sampleLength; i++) {
                data.append((char) inputStream.read());
            }
            return data.toString().startsWith(MAGIC);
        } catch (Exception e) {
            Logger.verbose(TAG, XorDecryptor.decrypt("", ""), e);
            return false;
        }
    }

    public static boolean isValidPath(String filePath) {
        if (!FileUtils.isPathExists(filePath)) {
            return false;
        }
        return isValidFile(new File(filePath));
    }
}
