// Stand-in for xUtils 2's HttpUtils, which no registry here serves: a small working HTTP client
// with only the members the SDK calls, written from its callers.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Sends a request off the main thread and calls back on the main thread: onSuccess with the reply
 * text for a 2xx answer, onFailure with the status code or the I/O error otherwise. With a cookie
 * store configured, requests send its cookies and keep those the server sets.
 */
public class HttpUtils {

    private static final int TIMEOUT_MS = 15000;

    private CookieStore cookieStore;

    /** This client keeps no reply cache, so every request reaches the server whatever the expiry. */
    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        return this;
    }

    public HttpUtils configCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
        return this;
    }

    /**
     * Returns nothing, unlike xUtils 2, whose send returns an HttpHandler through which the caller
     * can cancel the request.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String reply = execute(method, url, params);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<String>(reply));
                        }
                    });
                } catch (final HttpException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }, "HttpUtils").start();
    }

    private String execute(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        HttpURLConnection conn = null;
        try {
            URI uri = new URI(url);
            conn = (HttpURLConnection) uri.toURL().openConnection();
            conn.setRequestMethod(method.name());
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            CookieManager cookies = cookieStore == null ? null : new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
            if (cookies != null) {
                Map<String, List<String>> headers = cookies.get(uri, Collections.<String, List<String>>emptyMap());
                for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                    for (String value : header.getValue()) {
                        conn.addRequestProperty(header.getKey(), value);
                    }
                }
            }
            HttpEntity entity = params == null ? null : params.getBodyEntity();
            if (entity != null) {
                conn.setDoOutput(true);
                // Every body goes out as a form whatever content type the entity carries, whereas
                // xUtils hands the entity to Apache's HttpClient, which sends the entity's own
                // Content-Type.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(EntityUtils.toByteArray(entity));
                }
            }
            int code = conn.getResponseCode();
            if (cookies != null) {
                cookies.put(uri, conn.getHeaderFields());
            }
            if (code / 100 != 2) {
                throw new HttpException(code, "HTTP " + code + " " + conn.getResponseMessage());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
