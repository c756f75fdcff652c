/*
 * Answers two package questions through the context's PackageManager: whether a package is
 * installed, and which package an APK file on disk declares.
 */
package com.elvivio.freeflow.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 获取apk应用的信息
 * 
 */
public class AppUtils {
	
	/**
	 * NameNotFoundException leaves packageInfo null, so an unknown package yields false instead of
	 * an exception.
	 */
	public static boolean isAppInstalled(Context context,String packagename){
        PackageInfo packageInfo = null;
        try {
        	packageInfo = context.getPackageManager()
                    .getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
        	
        }
        return packageInfo != null;
    }
	
	public static String getPackgename(Context context,String filename) {
		String packgename=null;  
	    PackageManager pm = context.getPackageManager();  
	    // getPackageArchiveInfo returns null when the file cannot be parsed as an archive, so the
	    // method then returns null.
	    PackageInfo info = pm.getPackageArchiveInfo(filename,PackageManager.GET_ACTIVITIES);  
	    if(info != null){  
	        ApplicationInfo appInfo = info.applicationInfo;  
	        packgename=appInfo.packageName;              
	    }  
	    return packgename;
	}

}
