/*
 * Performs a GET with optional parameters against a list of fallback addresses. For each address
 * it appends the encoded parameters as a query string, sets the language header and timeouts, and
 * on a 200 reads the body through HttpUtils. Errors and other codes are logged and the loop moves
 * to the next address, so the caller gets the body or null.
 */
package com.ug.sdk.common.http.methods;

import com.ug.sdk.common.http.utils.HttpUtils;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpGet {

    private List<String> url = null;
    private Map<String, String> params = null;

    public HttpGet(List<String> url){
        this.url = url;
        this.params = null;
    }

    public HttpGet(List<String> url, Map<String, String> params){
        this.url = url;
        this.params = params;
    }

    /**
     * Tries the addresses in order and stops at the first that answers 200. result keeps its body,
     * and stays null if none did.
     */
    public String execute(){
        String result = null;
        HttpURLConnection connection = null;
        //请求连接
        for(int i = 0; i < this.url.size(); i ++) {
            try {
                //拼装请求地址
                String query = HttpUtils.format(params, "UTF-8");
                String requestUrl = this.url.get(i);
                if(query != null) {
                    if(requestUrl.contains("?")) {
                        if(!requestUrl.endsWith("&")) {
                            requestUrl += "&";
                        }
                        requestUrl += query;
                    } else {
                        requestUrl += "?" + query;
                    }
                }

                // Case-sensitive prefix check; only addresses starting with https call the SSL
                // setup first.
                if(requestUrl.startsWith("https")) {
                    HttpUtils.appendDefaultSSLConfig();
                }

                URL url = new URL(requestUrl);

                connection = (HttpURLConnection) url.openConnection();

                // 30 seconds to connect and 30 more to read, per address, so three unresponsive
                // addresses can hold the caller for up to about three minutes.
                connection.setConnectTimeout(30 * 1000);
                connection.setReadTimeout(30 * 1000);

                //接口标准语言参数
                connection.setRequestProperty("Accept-Language",
                        ResourceUtils.getCurrLanguage());

                Log.d(HttpGet.class.getSimpleName(), "get url:" + requestUrl +
                        ";curr language:" + ResourceUtils.getCurrLanguage());

                // For codes HttpURLConnection treats as errors (400 and above), getInputStream
                // throws before the code check, so the catch logs it and the next address is
                // tried.
                InputStream is = connection.getInputStream();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    result = HttpUtils.parseHttpResponse(is);
                    break;
                } else {
                    //请求失败
                    Log.e(HttpGet.class.getSimpleName(), "get connection failed. code:" +
                            connection.getResponseCode() + ";url:" + this.url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Log.d(HttpGet.class.getSimpleName(), "http get result:" + result);

        return result;
    }
}
