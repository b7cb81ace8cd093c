/*
 * Holds HTTP helpers. format builds a URL-encoded "k=v&k=v" string. parseHttpResponse drains a
 * stream into a UTF-8 string. appendDefaultSSLConfig installs a default TLS socket factory for
 * HttpsURLConnection instances created afterwards.
 */
package com.ug.sdk.common.http.utils;

import com.ug.sdk.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpUtils {

    /**
     * 参数拼成 k1=v1&k2=v2（按charset编码），无参数时返回null
     */
    public static String format(Map<String, String> params, String charset) {
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            // Pairs follow the map's iteration order, and a null value is written as empty. Keys
            // and values are each URL-encoded: for example, key "a b" with value "x&y" becomes
            // "a+b=x%26y".
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(entry.getKey(), charset)).append("=")
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), charset));
            }
        } catch (Exception e) {
            Log.e("UGSDK", "format params failed", e);
            return null;
        }
        return sb.toString();
    }

    /**
     * 读取完整响应内容（UTF-8）
     */
    public static String parseHttpResponse(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // read returns -1 only at end of stream, so this loop reads the whole body. Bytes are
        // collected first and decoded once, so a multibyte character split across two 4096-byte
        // reads still decodes correctly.
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        is.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * https 连接使用系统默认的TLS配置（默认的证书校验）
     */
    public static void appendDefaultSSLConfig() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make init use the platform
            // defaults, so certificate checking stays as the system provides it.
            context.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            Log.e("UGSDK", "appendDefaultSSLConfig failed", e);
        }
    }
}
