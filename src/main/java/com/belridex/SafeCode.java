/*
 * Encodes and decodes strings through SecurityUtil with one fixed key: Encode passes the text's
 * UTF-8 bytes to desEncode, and Decode reads the bytes from desDecode back as UTF-8. EncodeKey
 * returns the first 8 characters of an MD5 digest. The static block loads a native library when
 * the class is initialized.
 */
package com.belridex;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mivanix.eputils.SecurityUtil;

public class SafeCode
{
	private static final String key = "12345678";

	static{
		try{
			// If the library fails to load, only a log is written; Decode, Encode and GetKey
			// below are plain Java and do not need it.
			System.loadLibrary("SafeCode");//运行程序时调用libSafeCode.so库
		}catch(UnsatisfiedLinkError e){
			Log.e("loadLibrary", e.getMessage());
		}
	}

	/**
	 * Null or empty input returns an empty string, and so does a failed decode, so callers cannot
	 * tell the two apart.
	 */
	public static synchronized String Decode(Context context, String src)
	{
		if(TextUtils.isEmpty(src)) {
			return "";
		}
		return Decode(context, src, "12345678", 0);
	}

	public static synchronized String Encode(Context context, String src_str)
	{
		if(TextUtils.isEmpty(src_str)) {
			return "";
		}
		return Encode(context, src_str, "12345678", 0);
	}
	
	public static String EncodeKey(Context context, String resource) {
		return GetKey(context, resource);
	}
	
	private static String Decode(Context context, String src, String key, int coder) {
		try { return new String(SecurityUtil.desDecode(key, src), "UTF-8"); } catch (Exception e) { return ""; }
	}

	private static String Encode(Context context, String src, String key, int coder) {
		try { return SecurityUtil.desEncode(key, src.getBytes("UTF-8")); } catch (Exception e) { return ""; }
	}
	
	private static String GetKey(Context context, String resource) {
		// A digest shorter than 8 characters, or a failing md5, throws IllegalStateException
		// instead of returning an empty string.
		try { return SecurityUtil.md5(resource).substring(0, 8); } catch (Exception e) { throw new IllegalStateException(e); }
	}
}
