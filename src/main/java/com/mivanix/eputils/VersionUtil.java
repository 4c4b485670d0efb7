/*
 * Runs the app's update check and, when the user accepts, downloads and installs the new APK.
 * getVersion picks one of three routes from the distribution channel and an online config switch:
 * BDAutoUpdateSDK's own UI, the Umeng update agent, or a GET to the app's version server whose
 * push type selects no-update, optional or forced handling. Accepting an update calls
 * executUpdate, which prepares a save path, shows a percent progress dialog, downloads through the
 * shared DownloadManager, and installs only an APK whose package and signatures match the running
 * app. The outcome is stored in PreferenceTool under newVersion_info and newVersion_code.
 */
package com.mivanix.eputils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.mivanix.eputils.download.DownloadManager;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.service.DownloadService;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.simple.eventbus.EventBus;

public class VersionUtil {
    /**
     * 检测更新版本
     */
    public static void getVersion(final Activity activity, final boolean isSettingUpdateVersion, String getVersionUrl) {
        // Three named channels use BDAutoUpdateSDK's built-in dialog. Every other non-empty
        // channel goes on to the config-switch check below, and an empty channel skips the update
        // check entirely.
        String umengChannel = HttpUAUtil.getUmengChannel(activity);
        if (!TextUtils.isEmpty(umengChannel)) {
            if ("Baidu".equals(umengChannel) || "S91".equals(umengChannel) || "HiApk".equals(umengChannel)) {
                BDAutoUpdateSDK.uiUpdateAction(activity, new UICheckUpdateCallback() {
                    @Override
                    public void onCheckComplete() {
                    }
                });
            } else {
                // The config key is built from the current version code, so the switch can differ
                // per release; for example, version code 12 reads the key "v_12".
                String key = "v_" + AppUtils.getVersionCode(activity);

                String isUsedYM = com.umeng.analytics.MobclickAgent.getConfigParams(activity, key);
                // Only a value of exactly "1" sends this version to the Umeng update agent. Any
                // other value, or none at all, falls through to the app's own version server.
                if (!TextUtils.isEmpty(isUsedYM) && isUsedYM.equals("1")) {

                    com.umeng.update.UmengUpdateAgent.setUpdateCheckConfig(false);
                    com.umeng.update.UmengUpdateAgent.setUpdateOnlyWifi(false);
                    // A background check lets the agent handle the result by itself. A check
                    // started from settings first installs a listener, so each of the four
                    // statuses gives the user visible feedback.
                    if (!isSettingUpdateVersion) {
                        com.umeng.update.UmengUpdateAgent.update(activity);
                    } else {
                        // The listener is registered before update() is called below, so the
                        // status from that call reaches it.
                        com.umeng.update.UmengUpdateAgent.setUpdateListener(new com.umeng.update.UmengUpdateListener() {

                            @Override
                            public void onUpdateReturned(int updateStatus, com.umeng.update.UpdateResponse updateInfo) {
                                switch (updateStatus) {
                                    case 0: // has update
                                        com.umeng.update.UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
                                        break;
                                    case 1: // has no update
                                        PopupUtil.showToast(activity, "没有更新");
                                        break;
                                    case 2: // none wifi
                                        PopupUtil.showToast(activity, "没有wifi连接， 只在wifi下更新");
                                        break;
                                    case 3: // time out
                                        PopupUtil.showToast(activity, "网络连接超时,请重试");
                                        break;
                                }
                            }
                        });
                        com.umeng.update.UmengUpdateAgent.update(activity);


                    }
                } else {
                    // On the own-server route, the current version code is sent as clentVer, and
                    // the push type in the server's answer decides what the user sees.
                    final String clentVer = AppUtils.getVersionCode(activity);
                    Logger.v("Tool.getVersion", "@@ 执行getVersion-" + clentVer);
                    RESTHttp<VersionInfoBean> restHttp = new RESTHttp<VersionInfoBean>(activity, new RESTCallBack<VersionInfoBean>() {

                        @Override
                        public void onSuccess(final VersionInfoBean responseInfo) {
                            Logger.v("Tool.getVersion", "@@ onSuccess-" + responseInfo.getPushType());
                            // Push type 1 means there is no update. The dialog appears only for a
                            // settings-triggered check, but the stored state and the
                            // CheckVersion_EventTag event are written every time. A push type
                            // other than 1, 2 or 3 produces no dialog, no stored state and no
                            // event.
                            if ("1".equals(responseInfo.getPushType())) {
                                //如果无新版本
                                if (isSettingUpdateVersion) {
                                    String title = ResourceUtil.getString(activity, R.string.getVersion_title);
                                    String content = ResourceUtil.getString(activity, R.string.isNewVersion);
                                    String confirmBtn = "好";
                                    PopupUtil.createAlertDialog(activity, title, content, confirmBtn);
                                }

                                PreferenceTool.put("newVersion_info", activity.getResources().getString(R.string.isNewVersion));
                                PreferenceTool.put("newVersion_code", Making.VERSIONCODE_ISNEW);
                                PreferenceTool.commit();
                                //发送版本检查事件
                                EventBus.getDefault().post(0, "CheckVersion_EventTag");

                            } else if ("2".equals(responseInfo.getPushType())) {
                                // Push type 2 is an optional update. Cancel records that a newer
                                // version exists, and confirm downloads the version and URL taken
                                // from the response.
                                String title = activity.getResources().getString(R.string.getVersion_title);
                                PopupUtil.createConfirmDialog(activity, title, responseInfo.getAlertMsg(), ResourceUtil.getString(activity, R.string.getVersion_cancelbtn), new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        PreferenceTool.put("newVersion_info", activity.getResources().getString(R.string.hasNewVersion));
                                        PreferenceTool.put("newVersion_code", Making.VERSIONCODE_HASNEW);
                                        PreferenceTool.commit();
                                    }
                                }, ResourceUtil.getString(activity, R.string.getVersion_confirmbtn), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        executUpdate(activity, responseInfo.getNewVer(), responseInfo.getURL());
                                    }
                                });
                                //发送版本检查事件
                                EventBus.getDefault().post(0, "CheckVersion_EventTag");
                            } else if ("3".equals(responseInfo.getPushType())) {
                                // Push type 3 is a forced update. Its cancel button also records
                                // the newer version, but then ends the process with
                                // System.exit(0), so declining closes the app.
                                PopupUtil.createConfirmDialog(activity, ResourceUtil.getString(activity, R.string.getVersion_title),
                                        responseInfo.getAlertMsg(), ResourceUtil.getString(activity, R.string.getVersion_exitbtn),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                PreferenceTool.put("newVersion_info", activity.getResources().getString(R.string.hasNewVersion));
                                                PreferenceTool.put("newVersion_code", Making.VERSIONCODE_HASNEW);
                                                PreferenceTool.commit();
                                                System.exit(0);
                                            }
                                        },
                                        ResourceUtil.getString(activity, R.string.getVersion_confirmbtn),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                executUpdate(activity, responseInfo.getNewVer(), responseInfo.getURL());
                                            }

                                        }, false);
                                //发送版本检查事件
                                EventBus.getDefault().post(0, "CheckVersion_EventTag");
                            }
                        }

                        @Override
                        public void onFailure(Exception error, String msg) {
                            Logger.v("Tool.getVersion.onFailure", "@@ onFailure-" + msg + "," + error);
                            // A network failure is shown as a toast only for a settings-triggered
                            // check; a background check leaves just the log line.
                            if (isSettingUpdateVersion)
                                PopupUtil.showToast(activity, msg);
                        }

                        @Override
                        public void onResultError(int errorCode, String errorMsg) {
                            // Server-side result errors are logged and shown only for a
                            // settings-triggered check; a background check ignores them
                            // completely.
                            if (isSettingUpdateVersion) {
                                Logger.v("Tool.getVersion.onFailure", "@@ onFailure-" + errorMsg + "," + errorCode);
                                PopupUtil.showToast(activity, errorMsg);
                            }
                        }
                    }, VersionInfoBean.class);

                    // LinkedHashMap keeps the parameters in insertion order. pushSwitch is sent as
                    // "1" when no preference has been stored.
                    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                    map.put("machineCode", DeviceUtil.getPhoneImei(activity));
                    map.put("pushCode", PushUtil.getPushCode(activity));
                    map.put("pushSwitch", PreferenceTool.get("pushSwitch", "1"));
                    map.put("clentVer", clentVer);
                    restHttp.doSend(getVersionUrl, map, RESTHttp.HttpMethod.GET, false);
                }
            }
        }
    }

    /**
     * 执行软件更新
     */
    public static void executUpdate(final Activity activity, final String newVer, String downloadUrl) {
        // If StringUtil.strIsNull reports the save path empty, the path falls back to the app's
        // private data directory, built from its package name.
        String apkSavePath = getAPkSavePath(activity);
        if (StringUtil.strIsNull(apkSavePath)) {
            try {
                PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                String packageNames = info.packageName;
                apkSavePath = "/data/data/" + packageNames + "";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Wrapping the name in File and taking getName() keeps only the last path segment, so a
        // version string with slashes stays inside the save directory. For a filename string "app"
        // and version "2.1", the result is "app_2.1.apk".
        String saveName = new File(activity.getResources().getString(R.string.getVersion_filename) + "_" + newVer + ".apk").getName();
        // The target file is prepared here only for paths outside /data/data/, that is, the
        // external download folder or the cache directory.
        if (!apkSavePath.contains("/data/data/")) {
            File file = new File(apkSavePath + saveName);
            if (!file.exists()) {
                try {
                    File fileToDelete = file.getParentFile();
                    // Walks every ancestor of the target and deletes any that exists as a plain
                    // file, since a file in the way would make mkdirs fail; directories are left
                    // alone.
                    while (fileToDelete != null) {
                        if (!fileToDelete.isDirectory())
                            fileToDelete.delete();
                        fileToDelete = fileToDelete.getParentFile();
                    }
                    // 再给下载目录重新创建文件夹
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // The bar runs from 0 to 100 and is driven by onLoading as a percentage of bytes received.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIcon(R.drawable.ic_launcher);
        progressDialog.setTitle(ResourceUtil.getString(activity, R.string.getVersion_download_progress));
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        PopupUtil.showDialog(activity, progressDialog);
        // 下载文件
        try {
            downloadFile(activity, downloadUrl, apkSavePath, saveName, new RESTCallBack<File>() {
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    // Bytes are turned into a percent, and only the difference from the current
                    // value is added, because incrementProgressBy is relative. For example, 300 of
                    // 1200 bytes gives 25, so a bar at 10 moves up by 15.
                    int t = (int) ((current * 100) / total);
                    int c = t - progressDialog.getProgress();
                    progressDialog.incrementProgressBy(c);// 设置进度条的当前位置，时显示的百分比
                }

                @Override
                public void onSuccess(File file) {
                    PopupUtil.dismissDialog(activity, progressDialog);
                    // A downloaded file that fails the package-and-signature check is reported as
                    // a failed download and never installed.
                    if (!isSameSigner(activity, file)) {
                        PopupUtil.createAlertDialog(activity, "", "下载文件失败！", "好");
                        return;
                    }
                    // A file in the private data directory first gets mode 755 so that another
                    // process can read it. Installation goes ahead only when chmod exits with 0.
                    if (file.getPath().contains("/data/data/")) {
                        try {
                            String cmd = "chmod 755 " + file.getPath();
                            Process p = Runtime.getRuntime().exec(cmd);
                            int status = p.waitFor();
                            if (status == 0) {
                                AppUtils.installApk(activity, file);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    } else {
                        AppUtils.installApk(activity, file);
                    }
                }

                @Override
                public void onFailure(Exception error, String msg) {
                    PopupUtil.dismissDialog(activity, progressDialog);
                    PopupUtil.createAlertDialog(activity, "", "下载文件失败！", "好");
                }

                @Override
                public void onResultError(int errorCode, String errorMsg) {
                    PopupUtil.dismissDialog(activity, progressDialog);
                    PopupUtil.createAlertDialog(activity, "", "下载文件失败！", "好");
                }
            });
        } catch (Exception ep) {
            // Only exceptions thrown while starting the download land here; errors after that
            // arrive through the callback methods above.
            PopupUtil.dismissDialog(activity, progressDialog);
            PopupUtil.createAlertDialog(activity, "", "下载文件失败!\n" + ep.getMessage(), "好");
        }

        // 把新版本状态写入缓存
        PreferenceTool.put("newVersion_info", activity.getResources().getString(R.string.hasNewVersion));
        // These lines run as soon as the download call returns, whatever its outcome, so the
        // newer-version state is saved even if the download later fails.
        PreferenceTool.put("newVersion_code", Making.VERSIONCODE_HASNEW);
        PreferenceTool.commit();
    }

    /**
     * 获取APK下载后的保存路径
     *
     * @param context
     * @return
     */
    public static String getAPkSavePath(Context context) {
        // With mounted external storage, the path is a fixed download folder there, created if
        // missing; otherwise it is the app's cache directory. Both paths end in a slash because
        // callers append the file name directly.
        String apkSavePath = null;
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            apkSavePath = Environment.getExternalStorageDirectory().getPath()
                    + "/maiche/download/";
            File file = new File(apkSavePath);
            if (!file.exists())
                file.mkdirs();
        } else {
            apkSavePath = context.getCacheDir().getPath() + "/";
        }
        return apkSavePath;
    }

    /**
     * Returns false when the archive cannot be parsed, names another package, carries no
     * signatures, or has a signature array that differs from the installed app's. Arrays.equals
     * compares the arrays element by element, in order.
     */
    private static boolean isSameSigner(Context context, File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void downloadFile(Context context, String fileUrl,
                                     String savePath, String saveName, RESTCallBack<File> callBack) throws Exception {
        // The target path is savePath followed directly by saveName, so savePath must already end
        // with a separator.
        DownloadManager downloadManager = DownloadService.getDownloadManager(context);
        downloadManager.startDownload(fileUrl, saveName, savePath + saveName, callBack);
    }

    /**
     * Parsed reply of the version server. PushType is compared as the strings "1", "2" and "3",
     * and NewVer and URL are used only when the user accepts an update.
     */
    public static class VersionInfoBean {
        /**
         * 推送类型(1表示无更新，2表示选择更新，3表示强制更新);
         */
        private String PushType;
        /**
         * 最新版本号;
         */
        private String NewVer;
        /**
         * 软件下载路径;
         */
        private String URL;
        /**
         * 升级提示内容;
         */
        private String AlertMsg;

        public String getPushType() {
            return PushType;
        }

        public void setPushType(String pushType) {
            PushType = pushType;
        }

        public String getNewVer() {
            return NewVer;
        }

        public void setNewVer(String newVer) {
            NewVer = newVer;
        }

        public String getURL() {
            return URL;
        }

        public void setURL(String uRL) {
            URL = uRL;
        }

        public String getAlertMsg() {
            return AlertMsg;
        }

        public void setAlertMsg(String alertMsg) {
            AlertMsg = alertMsg;
        }

    }

}
