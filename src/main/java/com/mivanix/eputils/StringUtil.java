/*
 * Small helpers: a random UUID as a GUID, null-safe query-parameter names, and an emptiness test
 * that treats null and "" alike.
 */
package com.mivanix.eputils;

import android.net.Uri;

import java.util.Set;
import java.util.UUID;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 新的GUID（带 "-" 的标准格式）
     */
    public static String getNewGuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Uri 的参数名；非层级 Uri（如 mailto:）或 null 返回 null
     */
    public static Set<String> getQueryParameterNames(Uri uri) {
        // Opaque Uris are screened out because Uri.getQueryParameterNames throws
        // UnsupportedOperationException for them.
        if (uri == null || uri.isOpaque()) {
            return null;
        }
        return uri.getQueryParameterNames();
    }

    /**
     * null 或空串
     */
    public static boolean strIsNull(String str) {
        return str == null || str.length() == 0;
    }
}
