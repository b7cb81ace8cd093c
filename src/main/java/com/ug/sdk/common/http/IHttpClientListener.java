/*
 * Receives one request's outcome: the response text on success, or a bare failure with no details.
 */
package com.ug.sdk.common.http;

/**
 * 请求结果回调：有响应内容时 onSuccess，否则 onFail
 */
public interface IHttpClientListener {

    void onSuccess(String result);

    void onFail();
}
