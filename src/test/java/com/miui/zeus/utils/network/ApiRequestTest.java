/*
 * Exercises ApiRequest through a small subclass: Api builds a POST Request with one parameter, and
 * Resp reads an optional data string from the JSON root. The tests drive connect in two ways:
 * against a local HttpServer, or through a Connector lambda that hands back a fixed HttpResponse.
 * The first test checks that nothing reaches the server and how many parameters connect adds; the
 * second maps response bodies to ResultCode values; the third covers cache-file paths and
 * NonNullPair arguments.
 */
package com.miui.zeus.utils.network;

import static org.junit.Assert.*;

import android.content.Context;

import com.miui.zeus.utils.AppContext;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    /**
     * hasContent is true only when parse found a data string, because optString with a null
     * default leaves data null when the key is absent; the NO_CONTENT case below depends on that.
     */
    static class Resp extends BaseResponse {
        String data;

        Resp(String response) throws JSONException {
            super(response);
        }

        @Override
        public boolean hasContent() {
            return data != null;
        }

        @Override
        protected void parse(JSONObject root) {
            data = root.optString("data", null);
        }
    }

    static class Api extends ApiRequest<Resp> {
        /**
         * Keeps the last built Request so the tests can read back the parameters connect added to
         * it.
         */
        Request request;

        Api(String url) {
            super(url);
        }

        @Override
        protected Request buildHttpRequest() {
            // A fresh Request is built on each call, so after a second live call this field holds
            // only that call's parameters.
            request = new Request(mUrl, Request.Method.POST);
            request.addParam("q", "1");
            return request;
        }

        @Override
        protected String getTagPrefix() {
            return "t";
        }

        @Override
        protected Resp parseHttpResponse(String response) {
            try {
                return new Resp(response);
            } catch (JSONException e) {
                // A body that is not JSON yields a null response here, which the tests see as
                // INVALID_RESPONSE for "oops".
                return null;
            }
        }

        Result<Resp> live(Context context, String appKey) {
            return connect(context, appKey, "token");
        }

        Result<Resp> answer(Connector connector) {
            return connect(connector, null, "key", "token");
        }

        ResultCode answer(String body) {
            // Wraps the body in a 200 response with length 0; a null body gives a response with no
            // stream, which is expected to end as NULL_RESPONSE.
            return answer(r -> new HttpResponse(200, 0, body == null ? null
                    : new ByteArrayInputStream(body.getBytes()))).getCode();
        }
    }

    @Test
    public void requestsStopAtHiddenHttpMethod() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the OS pick a free port, which is read back into the URL; hits counts every
        // exchange the server actually receives.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
            Api api = new Api(url);
            assertEquals(ResultCode.NULL_RESPONSE, api.live(AppContext.getContext(), "key").getCode());
            // With a non-empty app key the built request ends with four parameters, the key third
            // and an empty string fourth.
            assertEquals(4, api.request.getParams().size());
            assertEquals("key", api.request.getParams().get(2).getValue());
            assertEquals("", api.request.getParams().get(3).getValue());
            api.live(AppContext.getContext(), "");
            // An empty app key leaves two parameters, so both the key and the empty-valued one are
            // added only when the key is non-empty.
            assertEquals(2, api.request.getParams().size());
            assertNull(new HttpConnector().execute(Request.get(url)));
            assertThrows(ProtocolException.class, () -> HttpUtils.request(url, null));
            assertThrows(ProtocolException.class, () -> HttpUtils.getContentLength(url));
            // Zero hits shows that none of the calls above delivered a request to the server.
            assertEquals(0, hits.get());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void sortsAnswers() {
        Api api = new Api("http://127.0.0.1/api");
        // A connector returning null and a response with no body or an empty body all map to
        // NULL_RESPONSE.
        assertEquals(ResultCode.NULL_RESPONSE, api.answer(r -> null).getCode());
        assertEquals(ResultCode.NULL_RESPONSE, api.answer((String) null));
        assertEquals(ResultCode.NULL_RESPONSE, api.answer(""));
        assertEquals(ResultCode.INVALID_RESPONSE, api.answer("oops"));
        // A non-zero status gives SERVER even though data is present, while a zero status without
        // data gives NO_CONTENT.
        assertEquals(ResultCode.SERVER, api.answer("{\"\":1,\"data\":\"d\"}"));
        assertEquals(ResultCode.NO_CONTENT, api.answer("{\"\":0}"));
        // An exception thrown by the connector is caught and reported as EXCEPTION instead of
        // reaching the caller.
        assertEquals(ResultCode.EXCEPTION, api.answer(r -> {
            throw new IllegalStateException();
        }).getCode());
        Result<Resp> ok = api.answer(r -> new HttpResponse(200, 0,
                new ByteArrayInputStream("{\"\":0,\"data\":\"d\"}".getBytes())));
        assertTrue(ok.isSuccessful());
        assertEquals("d", ok.getData().data);
        // An empty URL is rejected already in the constructor.
        assertThrows(IllegalArgumentException.class, () -> new Api(""));
    }

    @Test
    public void cacheFilesAndPairs() {
        Context app = AppContext.getContext();
        File file = HttpUtils.getCacheFile(app, "http://a.test/x.png");
        assertEquals(new File(app.getCacheDir(), "resource_cache"), file.getParentFile());
        assertFalse(file.equals(HttpUtils.getCacheFile(app, "http://a.test/y.png")));
        assertNull(HttpUtils.getCacheFile(app, ""));
        assertThrows(IllegalArgumentException.class, () -> new NonNullPair(null, "v"));
        assertThrows(IllegalArgumentException.class, () -> new NonNullPair("k", null));
    }
}
