/*
 * Supplies the web view with app-specific settings: an app source number, a ConfigDao for a
 * context, and preference key names for the user token and city id.
 */
package com.mivanix.eputils.views.webview;

import android.content.Context;

import com.mivanix.eputils.dao.ConfigDao;

public interface EPWebViewConfig {
    int getAppSource();

    ConfigDao getConfigDao(Context context);

    String getKeyInPreference_UserTokenKey();
    String getKeyInPreference_UserTokenValue();
    String getKeyInPreference_CityId();

}
