package com.miui.zeus.utils.cache;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.Config;
import com.miui.zeus.utils.io.IoUtils;
import com.miui.zeus.utils.network.HttpConnector;
import com.miui.zeus.utils.network.HttpResponse;
import com.miui.zeus.utils.network.Request;
import com.miui.zeus.utils.network2.NetworkUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloader extends PageLoader {

    private static final String logTag = XorDecryptor.decrypt("",
            "");

    protected final static int timeoutMs = Config.BASE_TIMEOUT * 5;

    private Context appContext;
    private ExecutorService executor = Executors.newFixedThreadPool(4);
    private Set<String> pendingUrls = ConcurrentHashMap.newKeySet();

    public FileDownloader(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public void download(String url, String target, boolean onlyWifi) {
        if (pendingUrls.contains(url)) {
            return;
        }
        if (onlyWifi && !NetworkUtils.isWifi(appContext)) {
            return;
        }
        if (TextUtils.isEmpty(target)) {
            return;
        }

        pendingUrls.add(url);

        executor.execute(new DownloadTask(url, target));
    }

    // the url is no longer pending once its download has ended either way
    @Override
    protected void notifySuccess(String url) {
        pendingUrls.remove(url);
        super.notifySuccess(url);
    }

    @Override
    protected void notifyFailure(String url, int errorCode) {
        pendingUrls.remove(url);
        super.notifyFailure(url, errorCode);
    }

    class DownloadTask implements Runnable {

        private String url;
        private String path;

        public DownloadTask(String url, String path) {
            this.url = url;
            this.path = path;
        }

        @Override
        public void run() {
            HttpResponse resp = new HttpConnector().execute(Request.get(url), timeoutMs);

            if (resp == null) {
                notifyFailure(url, -1);
                return;
            }

            if (!resp.isSuccessful()) {
                notifyFailure(url, -1);
                return;
            }

            InputStream inputStream = resp.getInputStream();
            if (inputStream != null) {
                FileOutputStream fos = null;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Files.copy(inputStream, Paths.get(path),
                                StandardCopyOption.REPLACE_EXISTING);
                    } else {
                        byte[] buffer = new byte[8192];
                        int len = 0;
                        fos = new FileOutputStream(path);
                        while ((len = inputStream.read(buffer, 0, 1024)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    }
                } catch (IOException e) {
                    Logger.verbose(logTag, XorDecryptor.decrypt(
                            "",
                            ""), e);
                    notifyFailure(url, -1);
                    return;
                } finally {
                    IoUtils.closeQuietly(fos);
                    IoUtils.closeQuietly(inputStream);
                }
            } else {
                notifyFailure(url, -1);
                return;
            }

            notifySuccess(url);
        }

    }

}
