/*
 * Shows images in Fresco drawee views and works out the directory used for cached images.
 */
package com.talnezo.consultant.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class BitmapHelp {

    private BitmapHelp() {

    }

    /**
     * A null url leaves the view as it was. Any other string is parsed and handed to the view.
     */
    public static void display(SimpleDraweeView imageView, String rul) {
        if (rul != null) {
            imageView.setImageURI(Uri.parse(rul));
        }
    }

    public static void downLoadImage(String imgUrl) {
    }

    public static void downLoadImage(String imgUrl, String dirPath) {
    }

    /**
     * Uses <external storage>/<package>/image when external storage is mounted, and otherwise
     * /data/data/<package>/cache. For example, package a.b with storage mounted gives
     * .../a.b/image, because getPath drops the trailing slash. A plain file sitting at the chosen
     * path is deleted so a directory can be made there. Exceptions are only printed, and the path
     * is still returned.
     */
    public static String getCacheDir(Context context) {
        String imagePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName() + "/image/";
            File imageFile = new File(imagePath);
            if (!imageFile.exists()) {
                imageFile.mkdirs();
            }
            imagePath = imageFile.getPath();
        }
        if (imagePath == null) {
            imagePath = "/data/data/" + context.getPackageName() + "/cache";
        }
        try {
            File file = new File(imagePath);
            if (file.exists()) {
                if (!file.isDirectory()) {
                    file.delete();
                }
            }
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    public static boolean getCacheFileFromDisk(String imgUrl) {
        return true;
    }

}
