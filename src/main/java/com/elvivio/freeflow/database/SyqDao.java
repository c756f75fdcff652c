package com.elvivio.freeflow.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Thin wrapper around the shared DBOpenHelper. Every call fetches the database again and stores it
 * in db, so db only holds the most recently used handle.
 */
public class SyqDao {
	private SQLiteDatabase db;
	private Context mContext;
	private DBOpenHelper helper;
	public SyqDao(Context context) {
		mContext = context;
		helper=DBOpenHelper.getInstance(context);
	}
	
	public void deleteall(String tablename) {
		db = helper.getWritableDatabase();
		// A null where clause with an empty argument array deletes every row in the table.
		db.delete(tablename, null, new String[]{});
	}

	/**
	 * 执行写操作，返回新插入行的id
	 * @param table
	 * @param values
	 */
	public long insertValue(String table, ContentValues values) {
		db= helper.getWritableDatabase();
		// Returns -1 when the insert fails. The null nullColumnHack means empty values cannot be
		// inserted.
		return db.insert(table, null, values);
	}
	
	/**
	 * Parameters in the sql are bound from selectionArgs in order.
	 */
	public Cursor selectValueRaw(String sql,String[] selectionArgs) {
		db= helper.getReadableDatabase();
		return db.rawQuery(sql,selectionArgs);
	}
	
	/**
	 * 执行查询
	 * @param table				表名
	 * @param columns			查询的列名
	 * @param selection			查询条件列
	 * @param selectionArgs		查询的值,列名=?
	 * @param orderBy			排序条件
	 * @return	Cursor			游标
	 */
	public Cursor selectValueQuery(String table,String[] columns,String selection,String[] selectionArgs,String orderBy) {
		db=helper.getReadableDatabase();
		// The caller owns the returned cursor and must close it.
		return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
	}
	
	/**
	 * 执行更新操作
	 * @param table
	 * @param values
	 * @param whereClause	例如where执行条件为colunm=,可同时执行多个的更新类型
	 * @param whereArgs
	 */
	public int updateValue(String table,ContentValues values,String whereClause,String[] whereArgs) {
		db=helper.getWritableDatabase();
		return db.update(table, values, whereClause, whereArgs);
	}
	
	/**
	 * 
	 * @param table
	 * @param whereClause  例如where执行条件为colunm=,可同时执行多个的删除类型
	 * @param whereArgs
	 * @return	受影响的行数
	 */
	public int deleteValue(String table,String whereClause,String[] whereArgs) {
		db=helper.getWritableDatabase();
		return db.delete(table, whereClause, whereArgs);
	}
}
