/*
 * Sends a POST with an optional body to a list of fallback addresses. The Map constructor turns
 * the parameters into a form-encoded entity. execute opens each address in turn, writes the
 * entity, and on a 200 reads the body and records which address answered. After the loop, the body
 * is parsed and that address is added to it under the key url.
 */
package com.ug.sdk.common.http.methods;

import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.http.entity.IHttpEntity;
import com.ug.sdk.common.http.entity.UrlEncodedFormEntity;
import com.ug.sdk.common.http.utils.HttpUtils;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Tries the addresses in order and stops at the first 200. The return value is a JSON string, or
 * null when no address answered with JSON.
 */
public class HttpPost {

    private List<String> url = null;
    private IHttpEntity entity = null;

    /**
     * Each HttpPost holds its own. It holds the address of the most recent 200 and is reset to
     * null by a non-200 answer.
     */
    private String answeredUrl = null; //请求成功的连接

    public HttpPost(List<String> url){
        this.url = url;
        this.entity = null;
    }
    public HttpPost(List<String> url, IHttpEntity entity){
        this.url = url;
        this.entity = entity;
    }
    public HttpPost(List<String> url, Map<String, String> params){
        this.url = url;
        // With null params, or if building the entity throws, entity stays null and execute sends
        // no body.
        if(params != null) {
            try {
                this.entity = new UrlEncodedFormEntity(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public  String execute(){
        String result = null;
        HttpURLConnection connection = null;
        //请求连接
        for(int i = 0; i < url.size(); i ++) {
            try {
                //创建连接
                if(url.get(i).startsWith("https")) {
                    HttpUtils.appendDefaultSSLConfig();
                }
                URL url = new URL(this.url.get(i));
                connection = (HttpURLConnection) url.openConnection();

                // 发送POST请求必须设置如下两行
                connection.setDoInput(true);
                connection.setDoOutput(true);

                connection.setUseCaches(false);

                connection.setRequestMethod("POST");

                connection.setConnectTimeout(30 * 1000);
                connection.setReadTimeout(30 * 1000);

                // Without an entity the header still says form-urlencoded; with one, the entity
                // supplies its own type.
                connection.setRequestProperty("Content-Type",
                        entity == null ? "application/x-www-form-urlencoded" :
                        entity.getContentType());
                //接口标准语言参数
                connection.setRequestProperty("Accept-Language",
                        ResourceUtils.getCurrLanguage());

                Log.d(HttpPost.class.getSimpleName(), "post url:" + this.url.get(i) +
                        ";curr language:" + ResourceUtils.getCurrLanguage());

                if(entity != null) {
                    Log.d(HttpPost.class.getSimpleName(), "post params:" + entity.toString());
                    // Writing the body opens the connection, so every header must be set before
                    // this call.
                    entity.writeTo(connection.getOutputStream());
                }

                // Error codes 400 and above make getInputStream throw, so answeredUrl keeps its
                // previous value and the next address is tried.
                InputStream is = connection.getInputStream();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    result = HttpUtils.parseHttpResponse(is);
                    answeredUrl = this.url.get(i);
                    break;
                }else {
                    //请求失败
                    answeredUrl = null;
                    // Inside the loop, url names the local URL of this attempt, which shadows the
                    // address list field.
                    Log.e(HttpPost.class.getSimpleName(), "post connection failed. code:" +
                            connection.getResponseCode() + ";url:" + url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(connection != null) {
                    connection.disconnect();
                }
            }
        }
        // A null or non-JSON body makes the parse below throw, and null is returned, which the
        // clients turn into onFail.
        JSONObject resultJson;
        Log.d(HttpPost.class.getSimpleName(), "http post result:" + result);
        try {
            resultJson = new JSONObject(result);
            // Overwrites any url key the server sent; org.json removes the key instead if
            // answeredUrl is null.
            resultJson.put("url", answeredUrl);
        }catch (Exception e){
            Log.e(Constants.TAG, "api request failed", e);
            return null;
        }
        // Concatenation calls toString, giving the compact JSON text.
        return resultJson + "";
    }
}
