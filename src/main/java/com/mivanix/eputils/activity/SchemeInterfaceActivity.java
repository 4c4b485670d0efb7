/*
 * Entry activity for an external URI. It copies every query parameter into an Intent as String
 * extras, starts the class SchemeConfig matches for the URI, or the main activity when nothing
 * matches, and then finishes itself. Any exception along the way shows the "参数错误!" toast and
 * finishes.
 */
package com.mivanix.eputils.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.StringUtil;

import java.util.Iterator;
import java.util.Set;

public class SchemeInterfaceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Throws a NullPointerException when the intent carries no URI, which the outer catch
            // turns into the error toast.
            getIntent().getData().getHost();
            Uri uri = getIntent().getData();

            Set<String> pKeys = StringUtil.getQueryParameterNames(uri);
            Intent intent = new Intent();
            if (pKeys != null) {
                Iterator<String> it = pKeys.iterator();
                while (it.hasNext()) {
                    String param = it.next();
                    intent.putExtra(param, uri.getQueryParameter(param));
                }
            }
            String className = SchemeConfig.matchActivity(uri.toString());
            if (TextUtils.isEmpty(className)) {
                className = SchemeConfig.getMainActivity();
            }

            intent.setClassName(SchemeInterfaceActivity.this, className);
            // The main activity is started with NEW_TASK and CLEAR_TOP, so an existing instance in
            // its task is brought forward and the activities above it are cleared.
            if (className.equals(SchemeConfig.getMainActivity())) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            try {
                startActivity(intent);
            } catch (Exception e) {
                intent.setClassName(SchemeInterfaceActivity.this, SchemeConfig.getMainActivity());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        } catch (Exception e) {
            PopupUtil.showToast(SchemeInterfaceActivity.this, "参数错误!");
            finish();
        }
    }
}
