/*
 * Dialog-styled screen that shows a title and a message taken from the "title" and "message"
 * intent extras, with a close button that finishes it. When no title is given, the title and its
 * divider are hidden. On resume and pause it reports this screen's start and end to
 * StatisticalCollection.
 */
package com.talnezo.consultant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talnezo.consultant.R;
import com.talnezo.consultant.utils.StatisticalCollection;

public class AlertActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the views inflated from the layout pick
        // up the dialog style.
        setTheme(R.style.no_frame_animation_dialog);
        setContentView(R.layout.activity_alert);

        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("message");

        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        TextView txt_content = (TextView) findViewById(R.id.txt_content);
        txt_title.setText(title);
        txt_content.setText(content);

        // A null or empty title hides both the title text and the line below it, so only the
        // message and the close button remain.
        if (TextUtils.isEmpty(title)) {
            txt_title.setVisibility(View.GONE);
            findViewById(R.id.view_line).setVisibility(View.GONE);
        }

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertActivity.this.finish();
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        StatisticalCollection.onActivityStart(this, this.getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticalCollection.onActivityEnd(this, this.getClass().getName());
    }
}
