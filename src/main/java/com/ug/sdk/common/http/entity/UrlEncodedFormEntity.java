/*
 * Turns a parameter map into a UTF-8 form-encoded body. The body is encoded once in the
 * constructor, then reused by writeTo and toString.
 */
package com.ug.sdk.common.http.entity;

import com.ug.sdk.common.http.utils.HttpUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * UTF-8 表单请求体
 */
public class UrlEncodedFormEntity implements IHttpEntity {

    private final String content;

    public UrlEncodedFormEntity(Map<String, String> params) {
        // format returns null for a null or empty map, or when encoding fails. Falling back to ""
        // keeps writeTo and toString working and gives a zero-length body.
        String body = HttpUtils.format(params, "UTF-8");
        this.content = body == null ? "" : body;
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    @Override
    public String toString() {
        return content;
    }
}
