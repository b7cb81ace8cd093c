/*
 * Runs each GET or POST as a task on a caller-supplied executor, so every method returns at once
 * and the answer comes later through the listener on a pool thread. Each task builds an HttpGet or
 * HttpPost and runs it. It then clears the shared waiting flag and reports onSuccess with the
 * body, or onFail when the result was null.
 */
package com.ug.sdk.common.http;

import com.ug.sdk.common.http.entity.IHttpEntity;
import com.ug.sdk.common.http.methods.HttpGet;
import com.ug.sdk.common.http.methods.HttpPost;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class AsyncHttpClient implements IHttpClient{

    private ExecutorService executor = null;
    /**
     * One flag for all requests, not a count: with two requests queued, the first to finish sets
     * it false while the second may still be running.
     */
    private boolean isWaiting = false;

    public AsyncHttpClient(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public void get(final List<String> url, final IHttpClientListener listener) {
        // Set on the calling thread before the task is queued, so isWaiting reads true as soon as
        // this returns.
        isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpGet get = new HttpGet(url);
                String result = get.execute();
                // Cleared before the listener runs, so a callback that checks isWaiting sees false
                // unless another request has set it again meanwhile.
                isWaiting = false;
                if(listener != null) {
                    if(result != null)
                        listener.onSuccess(result);
                    else
                        listener.onFail();
                }
            }
        });
    }

    @Override
    public void get(final List<String> url, final Map<String, String> params, final IHttpClientListener listener) {
        isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only this method wraps its task in try/catch, so an exception from the request
                // or from a listener callback is printed here instead of escaping the task.
                try{
                    HttpGet get = new HttpGet(url, params);
                    String result = get.execute();
                    isWaiting = false;
                    if(listener != null) {
                        if(result != null)
                            listener.onSuccess(result);
                        else
                            listener.onFail();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean isWaiting() {
        return isWaiting;
    }

    @Override
    public void post(final List<String> url, final IHttpClientListener listener) {
        isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpPost post = new HttpPost(url);
                String result = post.execute();
                isWaiting = false;
                if(listener != null){
                    if(result != null)
                        listener.onSuccess(result);
                    else
                        listener.onFail();
                }
            }
        });
    }

    public void post(final List<String> url, final IHttpEntity params, final IHttpClientListener listener){
        isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpPost post = new HttpPost(url, params);
                String result = post.execute();
                isWaiting = false;
                if(listener != null){
                    if(result != null)
                        listener.onSuccess(result);
                    else
                        listener.onFail();
                }
            }
        });
    }

    @Override
    public void post(final List<String> url, final Map<String, String> params, final IHttpClientListener listener) {
        isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpPost post = new HttpPost(url, params);
                String result = post.execute();
                isWaiting = false;
                if(listener != null){
                    if(result != null)
                        listener.onSuccess(result);
                    else
                        listener.onFail();
                }
            }
        });
    }
}
