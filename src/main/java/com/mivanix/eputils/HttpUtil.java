package com.mivanix.eputils;

/**
 * 网络请求工具类
 */
public class HttpUtil {
}
