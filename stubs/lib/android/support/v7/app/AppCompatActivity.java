/*
 * Stand-in for appcompat-v7's android.support.v7.app.AppCompatActivity (served nowhere as a jar):
 * a plain FragmentActivity, with no action bar or AppCompat theming. Only the Activity methods that
 * IocBaseV7AppCompatActivity and BaseAppCompatActivity override and call are needed, and
 * FragmentActivity already has them.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
