/*
 * Maps a URL to a cache path on external storage and reads string resources with a fallback value.
 */
package com.mivanix.eputils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ResourceUtil {

	public static String getFilePathByUrl(String url){
		String fileName = "";
		try {
			fileName = SecurityUtil.md5(url);
		} catch (Exception e) {
			e.printStackTrace();
			fileName = url.substring(url.lastIndexOf("/"), url.length());
		}
		
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator + "exinton" + "/";
		
		// The first and second characters of the hash become two directory levels: a hash
		// "ab3f..." gives exinton/a/b/ab3f...
		path += fileName.substring(0, 1) + "/";
		
		path += fileName.substring(1, 2) + "/";
		
		path += fileName;

		return path;
	}
	
	
	public static String getString(Context ctx, int resId){
		return getString(ctx, resId, "");
	}
	
	public static String getString(Context ctx, int resId, String defStr){
		String str = defStr;
		try{
			str = ctx.getResources().getString(resId);
		}catch(Exception ex){
			// A failed lookup is logged and defStr is returned.
			Logger.d("ResourceUtil.getString", ex.toString());
		}
		return str;
	}
}
