/*
 * Builds and sends signed POST requests to the SDK backend. A Builder collects the non-empty
 * parameters. execute then fills in appID, timestamp and sign from GlobalConfig unless they are
 * already set, and hands HttpClient the list of candidate URLs made from the http entries in the
 * local config map with the path appended. Finally it maps the JSON reply onto IResponseCallback:
 * a server code of 0 passes the whole object to onSuccess, and anything else becomes an R_CODE_*
 * failure.
 */
package com.ug.sdk.api;

import android.text.TextUtils;

import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.http.HttpClient;
import com.ug.sdk.common.http.IHttpClientListener;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.SignUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApiRequest {
    /**
     * Codes this class passes to onFailed: FAIL for a non-zero server code, NETWORK_ERROR when
     * HttpClient fails, and RESPONSE_ERROR when the body cannot be parsed.
     */
    public static final int R_CODE_SUCCESS = 0;

    public static final int R_CODE_FAIL = 1;

    public static final int R_CODE_NETWORK_ERROR = 2;

    public static final int R_CODE_RESPONSE_ERROR = 3;

    public static final int R_CODE_EXCEPTION = 4;


    /**
     * Values of the server's code field. Only SUCCESS is compared against, and a reply without
     * code counts as FAILURE.
     */
    public static final int S_CODE_SUCCESS = 0;

    public static final int S_CODE_FAILURE = 1;

    public static final int S_CODE_EXCEPTION = -1;


    public static class Builder {
        private String url;

        private Map<String, String> params;

        public Builder(String url) {
            this.url = url;
            params = new HashMap<>();
        }

        public Builder addParam(String key, String val) {
            // A null or empty key or value is dropped, so a blank optional field is absent from
            // the request rather than sent empty.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(val)) {
                Log.d("UGSDK", "ApiRequest ignore a null param." + "key:" + key + ";val:" + val);
                return this;
            }
            params.put(key, val);
            return this;
        }

        public ApiRequest build() {
            ApiRequest request = new ApiRequest();
            request.url = url;
            // The builder's map is handed over by reference, so the fields execute adds end up in
            // that same map.
            request.params = params;
            return request;
        }
    }

    private ApiRequest() {
    }

    private String url;

    private Map<String, String> params;

    public void execute(IResponseCallback callback) {
        if (params == null) {
            params = new HashMap<>();
        }
        // 设置appID
        if (!params.containsKey("appID")) {
            params.put("appID", GlobalConfig.getInstance().getAppID());
        }
        // 设置timestamp
        if (!params.containsKey("timestamp")) {
            // Seconds since the epoch, by integer division: 1700000000123 ms becomes 1700000000.
            params.put("timestamp", System.currentTimeMillis() / 1000 + "");
        }
        // 设置sign
        if (!params.containsKey("sign")) {
            // Signing comes after appID and timestamp are set, so the map passed to SignUtils
            // already holds them. A sign supplied by the caller is kept as is.
            params.put("sign", SignUtils.sign(params, GlobalConfig.getInstance().getAppKey()));
        }
        HttpClient.getInstance().post(getUrl(url), params, new IHttpClientListener() {
            @Override
            public void onSuccess(String resultJson) {
                Log.d("UGSDK", "api request result." + "url:" + url + "; result:" + resultJson);
                if (callback != null) {
                    try {
                        JSONObject result = new JSONObject(resultJson);
                        // A missing code defaults to failure, so only an explicit 0 counts as
                        // success.
                        int sCode = result.optInt("code", S_CODE_FAILURE);
                        String msg = result.optString("msg", "");
                        if (sCode == S_CODE_SUCCESS) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailed(R_CODE_FAIL, msg);
                        }
                    } catch (Exception e) {
                        Log.e("UGSDK", "api request failed", e);
                        // Reached on a non-JSON body, and also when callback.onSuccess itself
                        // throws, so the caller can then get onFailed after onSuccess has started.
                        callback.onFailed(R_CODE_RESPONSE_ERROR, "api response parse failed");
                    }
                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onFailed(R_CODE_NETWORK_ERROR, "api request failed. network error");
                }
            }
        });
    }

    protected List<String> getBaseUrl(){
        Map<String, String> config = GlobalConfig.getInstance().getLocalConfigsMap();
        List<String> urls = new ArrayList<>(config.values());
        for(int i = 0; i < urls.size(); i++){
            String s = urls.get(i);
            if(s.indexOf("http") == -1){
                urls.remove(i);
                i--;}else{
                while(s.endsWith("/")){
                    s = s.substring(0,s.length()-1);
                    urls.set(i,s);
                }
            }
        }
        return urls;
    }

    protected List<String> getUrl(String url){
        if(TextUtils.isEmpty(url)){
            return getBaseUrl();
        }else{
            if(!url.startsWith("/")){
                url = "/"+url;
            }
        }
        Map<String, String> config = GlobalConfig.getInstance().getLocalConfigsMap();
        List<String> urls = new ArrayList<>(config.values());
        for(int i = 0; i < urls.size(); i++){
            String s = urls.get(i);
            if(s.indexOf("http") == -1){
                urls.remove(i);
                i--;
            }else{
                while(s.endsWith("/")){
                    s = s.substring(0,s.length()-1);
                }
                s = s+url;
                urls.set(i,s);
            }
        }
        return urls;
    }


}
