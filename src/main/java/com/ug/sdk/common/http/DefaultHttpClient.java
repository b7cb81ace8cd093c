/*
 * Performs each request on the calling thread. The method blocks while HttpGet or HttpPost tries
 * its addresses, then calls the listener with the body, or onFail for null, before returning.
 * Nothing is outstanding once a call returns, which is why isWaiting reports false.
 */
package com.ug.sdk.common.http;

import com.ug.sdk.common.http.entity.IHttpEntity;
import com.ug.sdk.common.http.methods.HttpGet;
import com.ug.sdk.common.http.methods.HttpPost;

import java.util.List;
import java.util.Map;

public class DefaultHttpClient implements IHttpClient{
    @Override
    public void post(List<String> url, IHttpClientListener listener) {
        // With no entity, HttpPost sends no body but still labels the request as form-urlencoded.
        HttpPost post = new HttpPost(url);
        String result = post.execute();
        if(listener != null){
            if(result != null)
                listener.onSuccess(result);
            else
                listener.onFail();
        }
    }

    @Override
    public void post(List<String> url, Map<String, String> params, IHttpClientListener listener) {
        HttpPost post = new HttpPost(url, params);
        String result = post.execute();
        if(listener != null){
            if(result != null)
                listener.onSuccess(result);
            else
                listener.onFail();
        }
    }

    @Override
    public void post(List<String> url, IHttpEntity params, IHttpClientListener listener) {
        HttpPost post = new HttpPost(url, params);
        String result = post.execute();
        if(listener != null){
            if(result != null)
                listener.onSuccess(result);
            else
                listener.onFail();
        }
    }

    @Override
    public void get(List<String> url, IHttpClientListener listener) {
        HttpGet get = new HttpGet(url);
        String result = get.execute();
        if(listener != null){
            if(result != null)
                listener.onSuccess(result);
            else
                listener.onFail();
        }
    }

    @Override
    public void get(List<String> url, Map<String, String> params, IHttpClientListener listener) {
        // HttpGet turns params into a query string again for every address it tries.
        HttpGet get = new HttpGet(url, params);
        String result = get.execute();
        if(listener != null){
            if(result != null)
                listener.onSuccess(result);
            else
                listener.onFail();
        }
    }

    @Override
    public boolean isWaiting() {
        // Always false, because a request never outlives the call that started it, though a caller
        // on another thread may still be blocked inside one.
        return false;
    }
}
