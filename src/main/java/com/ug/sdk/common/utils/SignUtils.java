/*
 * Computes request signatures by sorting the parameters, joining them with the app key and hashing
 * the result with MD5 through MessageDigest.
 */
package com.ug.sdk.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SignUtils {

    /**
     * 请求签名。规则：除 sign 外的所有参数按key排序，拼成 k1=v1&k2=v2...，
     * 末尾直接拼接appKey，对UTF-8字节做MD5，输出32位小写十六进制。
     * 例如 {b=2, a=1} 与 appKey "k" 签名的是 "a=1&b=2k"。
     */
    public static String sign(Map<String, String> params, String appKey) {
        List<String> keys = new ArrayList<>(params.keySet());
        // Sorting uses String natural order, so uppercase keys come before lowercase ones: "B"
        // sorts before "a".
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if ("sign".equals(key)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            // Values are appended raw, not URL-encoded. A null value becomes the text "null".
            sb.append(key).append("=").append(params.get(key));
        }
        sb.append(appKey);
        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff makes each byte non-negative, so every byte gives exactly two hex
                // digits. The 16 digest bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Java platforms are required to provide MD5, so this only turns the checked exception
            // into an unchecked one.
            throw new IllegalStateException("md5 not available", e);
        }
    }
}
