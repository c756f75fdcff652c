/*
 * Wraps one private SharedPreferences file, named after the application's package, with static
 * save, read, clear and remove helpers for string, int and boolean values. Every call fetches the
 * preferences through the application singleton. Every write goes through an editor and commit, so
 * it is finished before the method returns.
 */
package com.elvivio.freeflow.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvivio.freeflow.DemoApplication;

public class PreferencesUtil {
	/**
	 * This runs when the class is loaded, so DemoApplication.getInstance() must already return the
	 * application the first time this class is used.
	 */
	private static String SharedPreferencesName = DemoApplication.getInstance().getPackageName();
	
	/**
	 * The preferences object is looked up again on every call rather than being cached in a field.
	 */
	private static SharedPreferences getSharedPreferences(){
		return DemoApplication.getInstance().getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
	}
	
	/**
	 * 保存改变配置
	 * 
	 * @param preferenceKey
	 * @param preferenceValue
	 */
	public static void savePreference(String preferenceKey, String preferenceValue) {
		SharedPreferences preference = getSharedPreferences();
		SharedPreferences.Editor edit = preference.edit();
		edit.putString(preferenceKey, preferenceValue);
		// commit blocks the calling thread until the value is written to storage.
		edit.commit();
	}
	
	/**
	 * 读取配置
	 * 
	 * @param preferenceKey
	 * @return
	 */
	public static String getPreference( String preferenceKey) {
		SharedPreferences preference = getSharedPreferences();
		// A missing key reads as the empty string, so an absent key and one cleared by
		// clearPreference(key) look the same here.
		return preference.getString(preferenceKey, "");
	}
	
	/**
	 * 清除配置
	 * 
	 * @param preferenceKey
	 */
	public static void clearPreference(String preferenceKey) {
		SharedPreferences preference = getSharedPreferences();
		SharedPreferences.Editor edit = preference.edit();
		// This stores an empty string instead of deleting the entry, so the key stays in the file;
		// remove(key) deletes it.
		edit.putString(preferenceKey, "");
		edit.commit();
	}
	
	/**
	 * 移除配置
	 * 
	 * @param preferenceKey
	 */
	public static void remove(String preferenceKey) {
		SharedPreferences preference = getSharedPreferences();
		SharedPreferences.Editor edit = preference.edit();
		edit.remove(preferenceKey);
		edit.commit();
	}
	
	
	 /**
     * 清空所有配置
     */
    public static void clearPreference() {
    	 SharedPreferences preference = getSharedPreferences();
 		 SharedPreferences.Editor edit = preference.edit();
 		 // clear drops every key in this file, including int and boolean entries.
 		 edit.clear();
 		 edit.commit();
    }
	
    /**
     * 获取int保存的配置
     * 
     * @param key
     * @param defaultValue
     * @return
     */
	public static int getInt(String key, int defaultValue) {
		SharedPreferences preference = getSharedPreferences();
		// getInt throws ClassCastException if the key holds a value of another type, e.g. a string
		// written by savePreference.
		return preference.getInt(key, defaultValue);
	}
	
	/**
     * 保存int的配置
     * 
     * @param key
     * @param value
     */
	public static void saveInt(String key, int value) {
    	SharedPreferences preference = getSharedPreferences();
		SharedPreferences.Editor edit = preference.edit();
		edit.putInt(key, value);
		edit.commit();
	}
	
	/**
     * 获取boolean保存的配置
     * 
     * @param key
     * @param defaultValue
     * @return
     */
	public static boolean getBoolean(String key, boolean defaultValue) {
		SharedPreferences preference = getSharedPreferences();
		return preference.getBoolean(key, defaultValue);
	}
	
	/**
     * 保存boolean的配置
     * 
     * @param key
     * @param value
     */
	public static void saveBoolean(String key, boolean value) {
		SharedPreferences preference = getSharedPreferences();
		SharedPreferences.Editor edit = preference.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
}
