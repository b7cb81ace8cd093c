/*
 * Describes a request body by its Content-Type header value and a method that streams its bytes to
 * an output stream.
 */
package com.ug.sdk.common.http.entity;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 请求体
 */
public interface IHttpEntity {

    String getContentType();

    void writeTo(OutputStream out) throws IOException;
}
