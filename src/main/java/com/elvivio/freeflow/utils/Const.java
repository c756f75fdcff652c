/*
 * Holds shared constants: broadcast action names, local table names and their create statements,
 * and download status and command codes. It also keeps a static registry from an integer uuid to a
 * Thread, which callers fill with setThreadMap, look up with getThread and clear with
 * removeThread.
 */
package com.elvivio.freeflow.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 常量
 * 
 */
public class Const {
	
	public static final String TO_ACTIVITY_BROADCAST="to_activity";
	public static final String TO_SERVICE_BROADCAST="to_service";
	
	/**
	 * Each table name matches a table created by a SQL string below, e.g. TABLE_SUE is sen, which
	 * subjectentity creates.
	 */
	public static final String TABLE_HOTAPPS="hottab";
	public static final String TABLE_RECOMMEND="recommendtab";
	public static final String TABLE_DOWNLOADINFO="downloadinfo";
	public static final String TABLE_BEANER="homebeaner";
	public static final String TABLE_HOMEHOT="homehotapp";
	public static final String TABLE_HOMERECOMMENT="homerecommentapp";
	public static final String TABLE_SUE="sen";


	/**
	 * These codes are not contiguous: ERROR is 9 while PAUSE is 3, so callers should compare
	 * against the named values rather than assume a range.
	 */
	public static final int DOWNLOAD_STATUS_WAIT = 0X00;
	public static final int DOWNLOAD_STATUS_DOWNLOADING = 0X01;
	public static final int DOWNLOAD_STATUS_FINISH = 0X02;
	public static final int DOWNLOAD_STATUS_PAUSE = 0X03;
	public static final int DOWNLOAD_STATUS_ERROR = 0X09;
	
	
	/**
	 * This is a separate code set that overlaps the status codes numerically, e.g. START and
	 * DOWNLOAD_STATUS_DOWNLOADING are both 1 and both ERROR codes are 9, so a receiver must know
	 * which set a value comes from.
	 */
	public static final int START = 0X01;
	public static final int STOP = 0X02;
	public static final int DOWNLOADING = 0X03;
	public static final int FINISH = 0X04;
	public static final int REMOVE = 0X05;
	public static final int REMOVEALL = 0X06;
	public static final int ERROR = 0X09;
	
	public static final int DOWNLOAD_TASK_COUNT = 5;//同时下载的线程数

	/**
	 * This is a plain HashMap with no synchronisation, and it is shared by every caller in the
	 * process.
	 */
	private static final Map<Integer, Thread> threadMap = new HashMap<Integer, Thread>();

	public static void setThreadMap(int uuid,Thread thread){
		// A second put with the same uuid replaces the earlier thread, and getThread returns null
		// for a uuid never stored or already removed.
		threadMap.put(uuid, thread);
	}

	public static Thread getThread(int uuid){
		return threadMap.get(uuid);
	}

	public static void removeThread(int uuid){
		// This only drops the reference and does nothing to the thread itself.
		threadMap.remove(uuid);
	}
	
	/**
	 * Every statement uses "if not exists", so running it against a database that already has the
	 * table leaves the table and its rows unchanged.
	 */
	public static  String hotsql="create table if not exists hottab(id integer primary key autoincrement,appname verchar,appid integer,applogo verchar," +
    		"apptitle verchar,versionId verchar,filesize integer,downloadcount integer)";
    public static  String recommendsql="create table if not exists recommendtab(id integer primary key autoincrement,appname verchar,appid integer,versionId verchar," +
    		"applogo verchar,filesize integer,apptitle verchar,downloadcount integer)";
    public static  String homehotapp="create table if not exists homehotapp(id integer primary key autoincrement,appname verchar,appid integer,applogo verchar," +
    		"versionId verchar,filesize integer,apptitle verchar,downloadcount integer)";
    public static  String homerecommentapp="create table if not exists homerecommentapp(id integer primary key autoincrement,appname verchar,appid integer,applogo verchar," +
    		"versionId verchar,filesize integer,apptitle verchar,downloadcount integer)";
    public static  String homebeanersql="create table if not exists homebeaner(id integer primary key autoincrement,beanerid integer," +
    		"appid integer,pic verchar,apptitle verchar,orderNum integer)";
    /**
     * Here uuid is a text column, while the thread registry above is keyed by int.
     */
    public static  String downloadsql="create table if not exists downloadinfo(id integer primary key autoincrement,uuid verchar,version_id verchar,filename verchar," +
    		"time integer,appid integer,appname verchar,logopath verchar,progress integer,progresstext verchar,apptitle verchar,status integer," +
    		"mobile verchar,versionname verchar,filesize verchar)";
    public static  String subjectentity="create table if not exists sen(id integer primary key autoincrement,suid integer,logo verchar,suname verchar)";
	
}
