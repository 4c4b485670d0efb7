/*
 * Static registry that maps URI patterns to activity class names and picks the class for an
 * incoming URI. initSchemeConfig must be called first; otherwise matchActivity finds nothing and
 * getMainActivity returns null.
 */
package com.mivanix.eputils.activity;

import android.net.Uri;

import com.mivanix.eputils.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SchemeConfig {
	private static Map<String, String> externalURI_Act = new HashMap<String, String>();
	private static String appMainActivity;

	public static void initSchemeConfig(Map<String, String> uri2activity, String mainActivity) {
		externalURI_Act = uri2activity;
		appMainActivity = mainActivity;
	}

	public static String getMainActivity() {
		return appMainActivity;
	}

	public static String matchActivity(String uri) {
		String clazz = null;
		if (externalURI_Act == null || externalURI_Act.size() == 0) {
			return clazz;
		}
		Iterator<String> iter = externalURI_Act.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			Uri currentUri = Uri.parse(key);
			Uri mUri = (Uri.parse(uri));
			String ath1 = currentUri.getScheme() + currentUri.getHost() + currentUri.getPort() + currentUri.getPath();
			String ath2 = mUri.getScheme() + mUri.getHost() + mUri.getPort() + mUri.getPath();
			if (ath1.equals(ath2)) {
				boolean paramIsMatch = true;
				Set<String> cpKeys = StringUtil.getQueryParameterNames(currentUri);
				// Every query parameter in the key must appear in the incoming URI with an equal
				// value, and extra incoming parameters are allowed. When several keys match, the
				// map's iteration order decides which one is returned.
				if (cpKeys != null && cpKeys.size() > 0) {
					Iterator<String> it = cpKeys.iterator();
					while (it.hasNext()) {
						String p = it.next();
						String value = currentUri.getQueryParameter(p);
						if (mUri.getQueryParameter(p) == null
								|| !mUri.getQueryParameter(p).equals(value)) {
							paramIsMatch = false;
							break;
						}
					}
					if (!paramIsMatch) {
						continue;
					}
				}
				return externalURI_Act.get(key);
			}
		}
		return clazz;
	}
}
