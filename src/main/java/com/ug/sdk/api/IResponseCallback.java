/*
 * Raw outcome of one ApiRequest: the parsed reply or an R_CODE_* failure.
 */
package com.ug.sdk.api;

import org.json.JSONObject;

public interface IResponseCallback {

    void onSuccess(JSONObject result);

    void onFailed(int code, String msg);
}
