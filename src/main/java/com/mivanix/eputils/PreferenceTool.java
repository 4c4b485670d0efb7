/*
 * Stores typed values in one private preferences file as encoded strings and reads them back.
 * initialize must run first, since every method uses the static pref or editor it sets. Each put
 * turns the value into text, encodes it with SecurityUtil.easyEncode and desKey, and only stages
 * it on the shared editor until commit. Each get treats an absent or empty string as missing and
 * returns the default, otherwise decodes it with the same key and parses it to the requested type.
 */
package com.mivanix.eputils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

public class PreferenceTool {
	private static SharedPreferences pref;
	private static SharedPreferences.Editor editor;
	private static final String PREF_NAME = "pushhelper";
	private static final int desKey = 25;
	
	public static void initialize(Context context){
		pref = context.getSharedPreferences(PREF_NAME, 	Context.MODE_PRIVATE);
		// One editor is shared by all callers, so changes staged anywhere are written together by
		// the next commit.
		editor = pref.edit();
	}
	
	public static boolean contains(String key){
		return pref.contains(key);
	}
	
	/**
	 * Values come back as stored, so those written by put are still encoded.
	 */
	public static Map<String, ?> getAll(){
		return pref.getAll();
	}
	
	public static boolean get(String key, boolean defValue){
		String rString = pref.getString(key, "");
		if (!TextUtils.isEmpty(rString)){
			rString = SecurityUtil.easyDecode(rString, desKey);
			// Any decoded text other than "true", ignoring case, gives false rather than the
			// default.
			return Boolean.parseBoolean(rString);
		}else{
			return defValue;
		}
	}
	
	public static float get(String key, float defValue){
		String rString = pref.getString(key, "");
		if (!TextUtils.isEmpty(rString)){
			rString = SecurityUtil.easyDecode(rString, desKey);
			return Float.parseFloat(rString);
		}else{
			return defValue;
		}
	}
	
	public static int get(String key, int defValue){
		String rString = pref.getString(key, "");
		if (!TextUtils.isEmpty(rString)){
			rString = SecurityUtil.easyDecode(rString, desKey);
			// Decoded text that is not an int throws NumberFormatException to the caller; the
			// float and long getters behave the same way.
			return Integer.parseInt(rString);
		}else{
			return defValue;
		}
	}
	
	public static long get(String key, long defValue){
		String rString = pref.getString(key, "");
		if (!TextUtils.isEmpty(rString)){
			rString = SecurityUtil.easyDecode(rString, desKey);
			return Long.parseLong(rString);
		}else{
			return defValue;
		}
	}
	
	public static String get(String key, String defValue){
		String rString = pref.getString(key, "");
		if(!TextUtils.isEmpty(rString)){
			rString = SecurityUtil.easyDecode(rString, desKey);
			return rString;
		}else{
			return defValue;
		}
	}
	
	public static String get(String key){
		String rString = pref.getString(key, "");
		if(!TextUtils.isEmpty(rString)){
			rString = SecurityUtil.easyDecode(rString, desKey);
			return rString;
		}
		else return "";
	}
	
	public static void put(String key, boolean value){
		String rString = SecurityUtil.easyEncode(String.valueOf(value), desKey);
		editor.putString(key, rString);
	}
	
	public static void put(String key, float value){
		String rString = SecurityUtil.easyEncode(String.valueOf(value), desKey);
		editor.putString(key, rString);
	}
	
	public static void put(String key, int value){
		String rString = SecurityUtil.easyEncode(String.valueOf(value), desKey);
		editor.putString(key, rString);
	}
	
	public static void put(String key, long value){
		String rString = SecurityUtil.easyEncode(String.valueOf(value), desKey);
		editor.putString(key, rString);
	}
	
	public static void put(String key, String value){
		String rString = SecurityUtil.easyEncode(value, desKey);
		editor.putString(key, rString);
	}
	
	public static void commit(){
		editor.commit();
	}
	
	/**
	 * Like put and remove, clear is only staged; commit must follow for it to reach the file.
	 */
	public static void clear(){
		editor.clear();
	}
	
	public static void remove(String key){
		editor.remove(key);
	}
	
}
