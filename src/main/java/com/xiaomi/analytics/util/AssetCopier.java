package com.xiaomi.analytics.util;

import android.content.Context;
import android.text.TextUtils;

import com.valmeren.core.StringDecryptor2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetCopier
{
    /** 日志标签 */
    private static final String tag = StringDecryptor2.decrypt("");

    /**
     * 将 assets 文件复制到磁盘（若内容有变化才写入）
     *
     * @param context 上下文
     * @param assetFileName assets 下文件名
     * @param destFilePath 目标文件路径
     */
    public static void copyAssetIfChanged(Context context, String assetFileName, String destFilePath) {
        InputStream in = null;
        FileInputStream fin = null;
        FileOutputStream fout = null;
        try {
            in = context.getAssets().open(assetFileName);
            byte[] newContent = IoUtils.readStream(in);
            File destFile = new File(destFilePath);
            boolean needWrite = true;
            if (destFile.exists()) {
                fin = new FileInputStream(destFile);
                byte[] oldContent = IoUtils.readStream(fin);
                String oldMd5 = HashUtils.hash(oldContent);
                String newMd5 = HashUtils.hash(newContent);
                if (!TextUtils.isEmpty(oldMd5) && oldMd5.equals(newMd5)) {
                    needWrite = false;
                }
            }
            if (needWrite) {
                fout = new FileOutputStream(destFile);
                fout.write(newContent);
                fout.flush();
            }
        } catch (Exception e) {
            Logger.withPrefix(tag);
            StringDecryptor2.decrypt("");
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(fin);
            IoUtils.closeQuietly(fout);
        }
    }
}
