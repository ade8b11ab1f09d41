package com.xiaomi.analytics.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.valmeren.core.StringDecryptor2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor
{
    /** 日志标签 */
    private static final String tag = StringDecryptor2.decrypt("");

    /** 默认的兜底名称 */
    private static final String fallbackName = StringDecryptor2.decrypt("");

    /**
     * 在列表中忽略大小写查找值的索引
     *
     * @param list 列表（可能为 null）
     * @param value 待查找的值（可能为空字符串）
     * @return 找到时返回索引，否则返回 -1
     */
    private static int indexOfIgnoreCase(List<String> list, String value)
    {
        int index = -1;
        for (int i = 0; list != null && i < list.size(); i++) {
            String item = list.get(i);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            if (value.equalsIgnoreCase(item)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 获取字符串按分隔符切分后的最后一段
     *
     * @param str 输入字符串（可能为 null）
     * @return 最后一段（可能为原字符串）
     */
    private static String lastSegment(String str)
    {
        String name = str;
        if (str != null) {
            String[] arr = str.split(StringDecryptor2.decrypt(""));
            if (arr != null && arr.length > 0) {
                name = arr[(arr.length - 1)];
            }
        }
        return name;
    }

    /**
     * 收集候选名称列表（按优先级排序）
     * 
     * @param context 上下文，可为 null
     * @return 候选列表
     */
    private static List<String> collectCandidates(Context context)
    {
        List<String> list = new ArrayList<>();
        String appField = readAppField(context);
        if (!TextUtils.isEmpty(appField)) {
            list.add(appField);
        }

        String propValue = SystemPropertyHelper.getSystemProperty(StringDecryptor2.decrypt(""), "");
        if (!TextUtils.isEmpty(propValue)) {
            list.add(propValue);
        }

        String propValue2 = SystemPropertyHelper.getSystemProperty(StringDecryptor2.decrypt(""), "");
        if (!TextUtils.isEmpty(propValue2)) {
            list.add(propValue2);
        }

        String propListValue = SystemPropertyHelper.getSystemProperty(StringDecryptor2.decrypt(""), "");
        if (!TextUtils.isEmpty(propListValue)) {
            String[] parts = propListValue.split(StringDecryptor2.decrypt(""));
            for (int i = 0; parts != null && i < parts.length; i++) {
                if (!TextUtils.isEmpty(parts[i])) {
                    list.add(parts[i]);
                }
            }
        }

        list.add(fallbackName);
        return list;
    }

    /**
     * 从 zip 中按候选优先级提取指定前缀下的文件到目标目录
     *
     * @param context 上下文（可为 null）
     * @param zipPath zip 路径
     * @param destDir 目标目录
     */
    public static void extractEntries(Context context, String zipPath, String destDir)
    {
        ZipFile zipFile = null;
        try {
            String zipFilePath = zipPath;
            if (zipFilePath != null && !zipFilePath.endsWith(File.separator)) {
                zipFilePath = zipFilePath + File.separator;
            }

            String destFolder = destDir;
            if (destFolder != null && !destFolder.endsWith(File.separator)) {
                destFolder = destFolder + File.separator;
            }

            HashMap<String, String> fileMap = new HashMap<String, String>();
            List<String> candidateList = collectCandidates(context);

            zipFile = new ZipFile(zipFilePath);
            for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                Logger.verbose(tag, StringDecryptor2.decrypt("") + entry.getName());

                // 仅处理指定前缀下的非目录条目
                if (!entry.getName().startsWith(StringDecryptor2.decrypt("")) || entry.isDirectory()) {
                    continue;
                }

                String name = lastSegment(entry.getName());             // 文件名
                String parentDir = penultimateSegment(entry.getName()); // 倒数第二段

                // 同名文件已提取过时，仅当当前候选优先级更高才覆盖
                String last = fileMap.get(name);
                if (!TextUtils.isEmpty(last)) {
                    int currentIndex = indexOfIgnoreCase(candidateList, parentDir);
                    int lastIndex = indexOfIgnoreCase(candidateList, last);
                    if (currentIndex < 0 || (lastIndex >= 0 && currentIndex >= lastIndex)) {
                        continue;
                    }
                }

                Logger.verbose(tag, StringDecryptor2.decrypt("") + parentDir);
                fileMap.put(name, parentDir);

                File outFile = new File(destFolder + name);
                if (outFile.exists()) {
                    outFile.delete();
                }

                FileOutputStream out = null;
                InputStream in = null;
                try {
                    out = new FileOutputStream(outFile);
                    in = new BufferedInputStream(zipFile.getInputStream(entry));

                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } catch (Exception ex) {
                    Logger.withPrefix(tag);
                    StringDecryptor2.decrypt("");
                } finally {
                    IoUtils.closeQuietly(in);
                    IoUtils.closeQuietly(out);
                }
            }
        } catch (Exception e) {
            Logger.withPrefix(tag);
            StringDecryptor2.decrypt("");
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    Logger.withPrefix(tag);
                    StringDecryptor2.decrypt("");
                }
            }
        }
    }

    /**
     * 通过反射读取 ApplicationInfo 上的隐藏字段
     *
     * @param context 上下文，可为 null
     * @return 字段值，失败返回 null
     */
    private static String readAppField(Context context)
    {
        String value = null;
        try {
            ApplicationInfo info = context.getApplicationInfo();

            // 类名与字段名
            Class<?> cInfoClass = Class.forName(StringDecryptor2.decrypt(""));
            Field cInfoField = cInfoClass.getDeclaredField(StringDecryptor2.decrypt(""));
            cInfoField.setAccessible(true);

            // 取出值
            value = (String) cInfoField.get(info);
        } catch (Throwable t) {
            // 出现异常不影响后续兜底
        }
        return value;
    }

    /**
     * 获取路径倒数第二段
     *
     * @param path 路径
     * @return 倒数第二段，若不足则返回兜底值
     */
    private static String penultimateSegment(String path)
    {
        String segment = fallbackName;
        if (path != null) {
            String[] p = path.split(StringDecryptor2.decrypt(""));
            if (p != null && p.length > 1) {
                segment = p[(p.length - 2)];  // 倒数第二段
            }
        }
        return segment;
    }
}
