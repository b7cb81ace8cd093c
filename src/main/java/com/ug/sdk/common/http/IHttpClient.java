package com.ug.sdk.common.http;

import com.ug.sdk.common.http.entity.IHttpEntity;

import java.util.List;
import java.util.Map;

/**
 * Each url list holds candidate addresses that the request classes try in order. The listener
 * receives the body through onSuccess, or onFail when the body is null.
 */
public interface IHttpClient {
    /**
     * post请求
     * @param url 请求地址
     * @param listener 事件监听器
     */
    void post(List<String> url, final IHttpClientListener listener);

    /**
     * post请求
     * @param url 请求地址
     * @param params 请求参数
     * @param listener 事件监听器
     */
    void post(List<String> url, Map<String, String> params, final IHttpClientListener listener);

    /**
     * 提交数据
     * @param url 请求地址
     * @param params 请求参数
     * @param listener 事件监听器
     */
    void post(List<String> url, IHttpEntity params, final IHttpClientListener listener);

    /**
     * get请求
     * @param url 请求地址
     * @param listener 事件监听器
     */
    void get(List<String> url, final IHttpClientListener listener);

    /**
     * get请求
     * @param url 请求地址
     * @param params 请求参数
     * @param listener 事件监听器
     */
    void get(List<String> url, Map<String, String> params, final IHttpClientListener listener);

    /**
     * 宿主是否等待中
     * @return true 等待中
     *         false 不等待
     */
    boolean isWaiting();
}
