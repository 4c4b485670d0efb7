/*
 * Shows create_activity_layout on the system bar tint base activity and holds no other logic.
 */
package com.talnezo.consultant.activity;

import android.os.Bundle;

import com.talnezo.consultant.R;

public class CreateActivity extends SystemBarTintMaiCheFragmentActivity {
	@Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.create_activity_layout);
    }
}
