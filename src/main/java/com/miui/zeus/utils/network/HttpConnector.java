package com.miui.zeus.utils.network;

import android.text.TextUtils;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.Config;
import com.miui.zeus.utils.io.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class HttpConnector implements Connector {
    private static final String TAG = XorDecryptor.decrypt("", "");

    protected static final int DEFAULT_TIMEOUT = (Config.BASE_TIMEOUT * 10);

    static {
        try {
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(new SSLSocketFactory() {
                        private SSLSocketFactory delegate;

                        {
                            SSLContext sslContext = SSLContext.getInstance(XorDecryptor.decrypt("", ""));
                            sslContext.init(null, null, null);
                            delegate = sslContext.getSocketFactory();
                        }

                        private Socket enableTls(Socket socket) {
                            if (socket != null && socket instanceof SSLSocket) {
                                String[] protocols;
                                protocols = new String[] {
                                        XorDecryptor.decrypt("", ""), XorDecryptor.decrypt("", "")
                                };
                                ((SSLSocket) socket).setEnabledProtocols(protocols);
                            }
                            return socket;
                        }

                        public final Socket createSocket(String host, int port)
                                throws IOException, UnknownHostException {
                            return enableTls(delegate.createSocket(host, port));
                        }

                        public final Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
                                throws IOException, UnknownHostException {
                            return enableTls(delegate.createSocket(host, port, localAddress, localPort));
                        }

                        public final Socket createSocket(InetAddress address, int port) throws IOException {
                            return enableTls(delegate.createSocket(address, port));
                        }

                        public final Socket createSocket(InetAddress address, int port, InetAddress localAddress,
                                int localPort) throws IOException {
                            return enableTls(delegate.createSocket(address, port, localAddress, localPort));
                        }

                        public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                                throws IOException {
                            return enableTls(delegate.createSocket(socket, host, port, autoClose));
                        }

                        public final String[] getDefaultCipherSuites() {
                            return delegate.getDefaultCipherSuites();
                        }

                        public final String[] getSupportedCipherSuites() {
                            return delegate.getSupportedCipherSuites();
                        }
                    });
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    private void writeParams(HttpURLConnection urlConnection, Request request) throws IOException {
        OutputStreamWriter writer = null;
        try {
            urlConnection.setDoOutput(true);
            List<NonNullPair> params = request.getParams();
            if (params != null && params.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < params.size(); ++i) {
                    NonNullPair param = params.get(i);
                    if (param != null && !TextUtils.isEmpty(param.getKey()) && !TextUtils.isEmpty(param.getValue())) {
                        sb.append(URLEncoder.encode(param.getKey(), XorDecryptor.decrypt("", ""))).append(XorDecryptor.decrypt("", ""))
                                .append(URLEncoder.encode(param.getValue(), XorDecryptor.decrypt("", ""))).append(XorDecryptor.decrypt("", ""));
                    }
                }
                if (sb.length() > 0) {
                    sb = sb.deleteCharAt(sb.length() - 1);
                }
                writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(sb.toString());
                writer.flush();
            }
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

    @Override
    public HttpResponse execute(Request request) {
        return execute(request, DEFAULT_TIMEOUT);
    }

    public HttpResponse execute(Request request, int timeout) {
        HttpURLConnection connection = null;
        try {
            String url = request.getUrl();
            connection = (HttpURLConnection) new URL(url).openConnection();

            List<NonNullPair> headers = request.getHeaders();
            if (headers != null) {
                for (NonNullPair header : headers) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            connection.setRequestMethod(
                    XorDecryptor.decrypt(request.getMethod() == Request.Method.GET ? "" : "", ""));

            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);

            if (request.getMethod() == Request.Method.POST) {
                writeParams(connection, request);
            }

            connection.connect();

            int status = connection.getResponseCode();

            Logger.info(TAG, XorDecryptor.decrypt("", "") + status);
            switch (status) {
                case HttpsURLConnection.HTTP_OK:
                    InputStream stream = connection.getInputStream();

                    if (!TextUtils.isEmpty(connection.getContentEncoding())) {
                        String contentEncoding = connection.getContentEncoding().toLowerCase(Locale.getDefault());
                        if (!TextUtils.isEmpty(contentEncoding) && contentEncoding.indexOf(XorDecryptor.decrypt("", "")) >= 0) {
                            stream = new GZIPInputStream(connection.getInputStream());
                        }
                    }

                    return new HttpResponse(status, connection.getContentLength(), stream);
                default:
                    connection.disconnect();
                    return new HttpResponse(status, 0L, null);
            }
        } catch (Exception e) {
            Logger.verbose(TAG, XorDecryptor.decrypt("", ""), e);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
