package com.mivanix.eputils.ioc.util;

import android.content.Context;

/**
 * IoC 配置
 */
public class ConfigUtils {

    /**
     * 存放 R 类的包名（IocManager 读取 包名.R$id），即应用包名
     */
    public static String getPackageName(Context context) {
        // Must name the package of the generated R class, which is taken to equal the running
        // package name.
        return context.getPackageName();
    }
}
