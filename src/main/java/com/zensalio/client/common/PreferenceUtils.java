/*
 * Wraps the default SharedPreferences in a lazily created singleton. It adds typed getters and
 * putters, plus JSON object storage keyed by class name. Every write uses commit, which saves
 * synchronously on the calling thread.
 */
package com.zensalio.client.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.google.gson.reflect.TypeToken;

public class PreferenceUtils {

	private static PreferenceUtils instance;
	private SharedPreferences prefs;

	private PreferenceUtils(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static PreferenceUtils getInstance(Context context) {
		if (instance == null) {
			// Holding the application context keeps the singleton from retaining an Activity.
			instance = new PreferenceUtils(context.getApplicationContext());
		}
		return instance;
	}
	
	public int getInt(String key, int default_value) {
		return prefs.getInt(key, default_value);
	}


	/**
	 * 从Preference中读取json，并反序列化成对象
	 * @param clz
	 * @param default_value
	 * @return
	 */
	public <T> T getObject(Class<T> clz,T default_value){
		String key= keyOf(clz);
		String jsonStr= readRawString(key);
		Object object=JsonUtils.fromJson(jsonStr,TypeToken.get(clz));
		// The default is returned when JsonUtils yields null. A missing entry reaches JsonUtils as
		// the empty string from readRawString.
		return object != null ? (T) object : default_value;
	}
	
	private String keyOf(Class clz){
		// For example, MyInfo maps to "COM.ZENSALIO.CLIENT.HTTP.ENTITIES.MYINFO". Moving or
		// renaming a class loses its saved data, and a subclass saves under its own name.
		return clz.getName().toUpperCase();
	}
	private String readRawString(String key){
		return prefs.getString(key,"");
	}
	private void writeString(String key,String value){
		Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();		
	}
	public String getString(String key, String default_value) {
		return prefs.getString(key, default_value);
	}
	
	/**
	 * 将对象序列化成json，并保存在Preference中
	 * @param object
	 */
	public void saveObject(Object object){
		String jsonStr= JsonUtils.toJson(object);
		// The key comes from the runtime class, so getObject must be called with that exact class
		// to read the object back.
		String key= keyOf(object.getClass());
		writeString(key, jsonStr);
	}
	
	public void remove(String key){
		Editor editor = prefs.edit();
		editor.remove(key);
		editor.commit();
	}
	
	public boolean getBoolean(String key, boolean default_value) {
		// A key stored with another type makes SharedPreferences throw ClassCastException.
		return prefs.getBoolean(key, default_value);
	}

	public void putInt(String key, int value) {
		Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void putString(String key, String value) {
		Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void putBoolean(String key, boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
}
