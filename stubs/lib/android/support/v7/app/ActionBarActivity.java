/*
 * Stand-in for appcompat-v7's deprecated android.support.v7.app.ActionBarActivity (served nowhere
 * as a jar): a plain FragmentActivity, with no action bar or AppCompat theming. Only the Activity
 * methods that IocBaseActionBarActivity overrides and calls are needed, and FragmentActivity already
 * has them.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Extends FragmentActivity here, unlike appcompat, where ActionBarActivity extends
 * AppCompatActivity.
 */
public class ActionBarActivity extends FragmentActivity {
}
