package com.belridex;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class SafeCode
{
	private static final String key = "12345678";

	static{
		try{
			// If the library fails to load, only a log is written, and every later native call
			// throws UnsatisfiedLinkError.
			System.loadLibrary("SafeCode");//运行程序时调用libSafeCode.so库
		}catch(UnsatisfiedLinkError e){
			Log.e("loadLibrary", e.getMessage());
		}
	}

	/**
	 * Empty or null input returns "" without reaching the native call; the key field is not used
	 * here, the literal is passed directly.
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
	
	private static native String Decode(Context context, String src, String key, int coder);

	private static native String Encode(Context context, String src, String key, int coder);
	
	private static native String GetKey(Context context, String resource);
}
