/*
 * Single shared entry point for HTTP calls. getInstance creates it on first use, init picks a
 * blocking or a pooled client, and each get or post forwards to that client. init must run first;
 * until then, requests are dropped without calling the listener.
 */
package com.ug.sdk.common.http;

import com.ug.sdk.common.http.entity.IHttpEntity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {

    private IHttpClient httpClient = null;
    private ExecutorService executor = null;

    private static HttpClient instance = null;
    public static HttpClient getInstance(){
        // Lazy creation; every later call returns the same object, so the init choice applies to
        // all users of getInstance.
        if(instance == null)
            instance = new HttpClient();
        return instance;
    }

    public boolean isWaiting(){
        // If called before init, httpClient is still null and this throws a NullPointerException.
        return httpClient.isWaiting();
    }

    public void init(boolean async) {
        if(async) {
            // Three threads: at most three requests run at once, and the rest wait in the pool's
            // queue.
            executor = Executors.newFixedThreadPool(3);
            httpClient = new AsyncHttpClient(executor);
        } else {
            httpClient = new DefaultHttpClient();
        }
    }

    public void post(List<String> url, final IHttpClientListener listener) {
        if(httpClient != null) {
            httpClient.post(url, listener);
        }
    }

    public void post(List<String> url, Map<String, String> params, final IHttpClientListener listener) {
        if(httpClient != null) {
            httpClient.post(url, params, listener);
        }
    }

    public void post(List<String> url, IHttpEntity params, final IHttpClientListener listener) {
        if(httpClient != null)
            httpClient.post(url, params, listener);
    }

    public void get(List<String> url, final IHttpClientListener listener) {
        if(httpClient != null) {
            httpClient.get(url, listener);
        }
    }

    public void get(List<String> url,  Map<String, String> params, final IHttpClientListener listener) {
        if(httpClient != null) {
            httpClient.get(url, params, listener);
        }
    }

    /**
     * The executor exists only after init(true); without it there is nothing to stop. shutdownNow
     * interrupts running requests and discards queued ones, whose listeners are then never called.
     */
    public void destroy(){
        if(executor != null) executor.shutdownNow();
    }
}
