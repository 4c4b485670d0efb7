/*
 * Hands out a new DownloadManager on each call, so callers share no instance or Handler.
 */
package com.mivanix.eputils.service;

import android.content.Context;

import com.mivanix.eputils.download.DownloadManager;

/**
 * 下载服务入口
 */
public class DownloadService {

    public static DownloadManager getDownloadManager(Context context) {
        return new DownloadManager();
    }
}
