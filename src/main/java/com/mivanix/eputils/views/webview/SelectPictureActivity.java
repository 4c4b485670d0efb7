/*
 * A screen with no UI of its own. It opens the system image picker, relays the picked Uri to its
 * caller and finishes. onCreate launches the picker and onActivityResult translates the outcome.
 */
package com.mivanix.eputils.views.webview;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 选择图片：打开系统图片选择器，把选中图片的 Uri 作为 data 返回（RESULT_OK），
 * 附带 int 参数 "type"：0=Uri 是文件路径(file://)，1=content Uri；取消时返回 RESULT_CANCELED。
 * 由 EPWebView 以 RequestCode_UploadFile(0x78) 启动。
 */
public class SelectPictureActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launches the picker only on the first creation. After a recreation with saved state the
        // picker is already open and its result still arrives here, so launching again would open
        // a second picker.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data == null ? null : data.getData();
        // A missing Uri is treated like a cancel, so the caller never gets RESULT_OK without data.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && uri != null) {
            Intent result = new Intent();
            result.setData(uri);
            // Scheme "file" maps to 0; every other scheme, such as content, maps to 1.
            result.putExtra("type", ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? 0 : 1);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
