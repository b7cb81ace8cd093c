package com.ug.sdk.api;

/**
 * Typed outcome of one API call. In every caller, code is an ApiRequest R_CODE_* value.
 */
public interface IApiListener<T> {

    void onSuccess(T result);

    void onFailed(int code, String msg);
}
