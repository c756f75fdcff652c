/*
 * Stores lists of Appdata, Beaner and CategerEntity objects in SQLite tables and keeps
 * per-download records as DownloadEntity rows, converting between entity fields and column values
 * by name. Each save method empties its table and then inserts one row per list element. Each
 * matching select method reads every row back into new entities. Download rows are added one at a
 * time by instTab, then looked up by appid or uuid, or by raw SQL, and updated or deleted by uuid.
 * Table access goes through SyqDao, which fetches a readable or writable database from
 * DBOpenHelper on every call; only selectDownloadby queries the helper's database directly.
 */
package com.elvivio.freeflow.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elvivio.freeflow.entity.Appdata;
import com.elvivio.freeflow.entity.Beaner;
import com.elvivio.freeflow.entity.CategerEntity;
import com.elvivio.freeflow.entity.DownloadEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no cached rows of its own, so every call reflects the current table contents.
 */
public class DataSet {
	/**
	 * Performs the inserts, queries, updates and deletes for all methods except selectDownloadby.
	 */
	private SyqDao dao;
	/**
	 * Read only by selectDownloadby, which needs rawQuery for caller-built SQL.
	 */
	private DBOpenHelper db;

	public DataSet(Context context) {
		dao = new SyqDao(context);
		db = DBOpenHelper.getInstance(context);
	}

	/**
	 * True when any row of the table has an appname equal to name. Every row is scanned, with no
	 * early exit. An empty table, a null cursor or any exception gives false. A row with a null
	 * appname does not match. The cursor is closed on every path.
	 */
	public boolean isexe(String tablename, String name) {
		boolean isex = false;
		Cursor c = null;
		try {
			c = dao.selectValueQuery(tablename,
					new String[] { "appname" }, null, null, null);
			if (c == null || c.getCount() == 0) {
				return isex;
			} else {
				while (c.moveToNext()) {
					String nametitle = c.getString(c
							.getColumnIndex("appname"));
					if (nametitle != null && nametitle.equals(name)) {
						isex = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return isex;
	}

	public void saveapps(String tablename, List<Appdata> list) {
		// The table is cleared before the empty check, so passing null or an empty list leaves the
		// table empty rather than unchanged.
		dao.deleteall(tablename);
		if (list == null || list.size() <= 0) {
			return;
		}
		// Each element becomes its own insert with no duplicate check, so two equal Appdata
		// objects produce two rows.
		for (int i = 0; i < list.size(); i++) {
			ContentValues values = new ContentValues();
			Appdata app = list.get(i);
			values.put("appname", app.getAppName());
			values.put("appid", app.getId());
			values.put("versionId", app.getVersionId());
			values.put("applogo", app.getLogo());
			values.put("apptitle", app.getTitle());
			values.put("filesize", app.getFileSize());
			values.put("downloadcount", app.getDownloadCount());
			dao.insertValue(tablename, values);
		}
	}

	public List<Appdata> selectapp(String tablename) {
		List<Appdata> list = new ArrayList<Appdata>();
		// Passing null for columns selects every column, which is why each field below is found by
		// column name rather than position.
		Cursor c = dao.selectValueQuery(tablename, null, null, null, null);
		if (c != null) {
			try {
				// A table with no rows skips the loop and yields an empty list, not null.
				if (c.getCount() != 0) {
					while (c.moveToNext()) {
						Appdata app = new Appdata();
						String appname = c.getString(c.getColumnIndex("appname"));
						String apptitle = c
								.getString(c.getColumnIndex("apptitle"));
						String applogo = c.getString(c.getColumnIndex("applogo"));
						int id = c.getInt(c.getColumnIndex("appid"));
						int downloadcount = c.getInt(c
								.getColumnIndex("downloadcount"));
						String versionId = c.getString(c
								.getColumnIndex("versionId"));
						app.setVersionId(versionId);
						// filesize is read back as a long here, while the download methods read
						// their own filesize column as a String.
						app.setFileSize(c.getLong(c
								.getColumnIndex("filesize")));
						app.setAppName(appname);
						app.setDownloadCount(downloadcount);
						app.setId(id);
						app.setTitle(apptitle);
						app.setLogo(applogo);
						list.add(app);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				c.close();
				// On any failure while mapping rows, the rows already built are discarded and null
				// is returned, so callers must handle both null and an empty list.
				return null;
			}
		}
		c.close();
		return list;

	}

	public void savebeanerdata(List<Beaner> list) {
		// The table name is fixed here, while selectbeaner takes it from the caller, so reading
		// these rows back requires passing "homebeaner".
		dao.deleteall("homebeaner");
		if (list == null || list.size() <= 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			ContentValues value = new ContentValues();
			value.put("beanerid", list.get(i).getBannerId());
			value.put("appid", list.get(i).getAppId());
			value.put("pic", list.get(i).getPic());
			value.put("apptitle", list.get(i).getTitle());
			value.put("orderNum", list.get(i).getOrderNum());
			dao.insertValue("homebeaner", value);
		}
	}

	public void savesub(List<CategerEntity> list) {
		// Writes to the fixed table "sen" with columns suname, suid and logo, the same names
		// selectSub reads.
		dao.deleteall("sen");
		if (list == null || list.size() <= 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			ContentValues value = new ContentValues();
			value.put("suname", list.get(i).getCategoryName());
			value.put("suid", list.get(i).getCategoryId());
			value.put("logo", list.get(i).getLogo());
			dao.insertValue("sen", value);

		}
	}

	public List<CategerEntity> selectSub(String tablename) {
		List<CategerEntity> list = new ArrayList<CategerEntity>();
		Cursor c = dao.selectValueQuery(tablename, null, null, null, null);
		if (c != null) {
			try {
				if (c.getCount() != 0) {
					while (c.moveToNext()) {
						CategerEntity app = new CategerEntity();
						int id = c
								.getInt(c.getColumnIndex("suid"));
						String name = c.getString(c
								.getColumnIndexOrThrow("suname"));
						String logo = c.getString(c.getColumnIndex("logo"));
						app.setLogo(logo);
						app.setCategoryId(id);
						app.setCategoryName(name);
						list.add(app);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				c.close();
				return null;
			}
		}
		c.close();
		return list;
	}

	public List<Beaner> selectbeaner(String tablename) {
		List<Beaner> list = new ArrayList<Beaner>();
		Cursor c = dao.selectValueQuery(tablename, null, null, null, null);
		if (c != null) {
			try {
				if (c.getCount() != 0) {
					while (c.moveToNext()) {
						Beaner app = new Beaner();
						int beanid = c.getInt(c.getColumnIndex("beanerid"));
						int appid = c.getInt(c.getColumnIndex("appid"));
						int orderNum = c.getInt(c.getColumnIndex("orderNum"));
						String title = c.getString(c
								.getColumnIndexOrThrow("apptitle"));
						// Both apptitle and pic must exist in the table, or the lookup throws and
						// the method returns null.
						String pic = c.getString(c.getColumnIndexOrThrow("pic"));
						app.setAppId(appid);
						app.setBannerId(beanid);
						app.setOrderNum(orderNum);
						app.setPic(pic);
						app.setTitle(title);
						list.add(app);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				c.close();
				return null;
			}
		}
		c.close();
		return list;

	}

	/**
	 * Appends one row without clearing or checking for an existing uuid, so calling it twice with
	 * the same entity leaves two rows.
	 */
	public void instTab(String tablename, DownloadEntity entity) {
		try {
			ContentValues value = new ContentValues();
			value.put("version_id", entity.getVersionid());
			value.put("filename", entity.getFilename());
			value.put("uuid", entity.getUuid());
			value.put("appid", entity.getAppid());
			value.put("appname", entity.getAppname());
			value.put("logopath", entity.getLogo());
			value.put("progress", entity.getProgress());
			value.put("progresstext", entity.getProgressText());
			value.put("apptitle", entity.getApptitle());
			// Whatever type getFilesize returns is stored as is; selectDownload and selectDownBy
			// read this column back with getString.
			value.put("filesize", entity.getFilesize());
			value.put("status", entity.getStatus());
			value.put("mobile", entity.getMobile());
			value.put("versionname", entity.getVersion());

			dao.insertValue(tablename, value);
			// Logs the app name under tag "inff" only after the insert call returns without
			// throwing.
			Log.i("inff", entity.getAppname());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns null if the query throws; a null cursor throws at the final close. An empty table
	 * still gives an empty list, because the check is on column count, not row count.
	 */
	public List<DownloadEntity> selectDownload(String tablename) {
		Cursor c = null;
		// Stays null unless the cursor is non-null and has columns, so null here means the query
		// itself failed.
		List<DownloadEntity> list = null;
		try {
			c = dao.selectValueQuery(tablename, null, null, null, null);
			if (c != null && c.getColumnCount() > 0) {
				list = new ArrayList<DownloadEntity>();
				while (c.moveToNext()) {
					DownloadEntity entity = new DownloadEntity();
				   int appid =c.getInt(c.getColumnIndex("appid"));
				   int progress=c.getInt(c.getColumnIndex("progress"));
				   String  appname =c.getString(c.getColumnIndex("appname"));
				   String apptitle=c.getString(c.getColumnIndex("apptitle"));
				   String progresstext = c.getString(c.getColumnIndex("progresstext"));
				   String filesize = c.getString(c.getColumnIndex("filesize"));
				   // The entity's logo is kept in the column logopath, and version_id and
				   // versionname map to versionid and version.
				   String logo = c.getString(c.getColumnIndex("logopath"));
				   String uuid = c.getString(c.getColumnIndex("uuid"));
					String filename=c.getString(c.getColumnIndex("filename"));
					String version_id= c.getString(c.getColumnIndex("version_id"));
					int status =c.getInt(c.getColumnIndex("status"));
				   String mobile=c.getString(c.getColumnIndex("mobile"));
				   String versionname=c.getString(c.getColumnIndex("versionname"));
				 
				   entity.setVersion(versionname);
				   entity.setMobile(mobile);
				   entity.setStatus(status);
				   entity.setVersionid(version_id);
				   entity.setFilename(filename);
				   entity.setUuid(uuid);
				   entity.setAppid(appid);
				   entity.setAppname(appname);
				   entity.setApptitle(apptitle);
				   entity.setFilesize(filesize);
				   entity.setLogo(logo);
				   entity.setProgress(progress);
				   entity.setProgressText(progresstext);

					list.add(entity);
				}
			}
		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
			// Rows mapped before the failure are kept: if the third row throws, the list holds the
			// first two.
			return list;
		}
		c.close();
		return list;
	}
	

	// Runs the given raw SQL and maps every row to a DownloadEntity
	public List<DownloadEntity> selectDownloadby(String sql) {
Cursor c = null;
List<DownloadEntity> list = null;
SQLiteDatabase sdb = db.getReadableDatabase();
try {
	// No selection arguments are bound, so any values must already be written into the SQL text,
	// and the result needs columns named as below for the mapping to find them.
	c=sdb.rawQuery(sql, null);
	if (c != null && c.getColumnCount() > 0) {
		list = new ArrayList<DownloadEntity>();
		while (c.moveToNext()) {
			DownloadEntity entity = new DownloadEntity();
		   int appid =c.getInt(c.getColumnIndex("appid"));
		   int progress=c.getInt(c.getColumnIndex("progress"));
		   String  appname =c.getString(c.getColumnIndex("appname"));
		   String apptitle=c.getString(c.getColumnIndex("apptitle"));
		   String progresstext = c.getString(c.getColumnIndex("progresstext"));
		   String filesize = c.getString(c.getColumnIndex("filesize"));
		   String logo = c.getString(c.getColumnIndex("logopath"));
		   String uuid = c.getString(c.getColumnIndex("uuid"));
			String filename=c.getString(c.getColumnIndex("filename"));
			String version_id= c.getString(c.getColumnIndex("version_id"));
			int status =c.getInt(c.getColumnIndex("status"));
		   String mobile=c.getString(c.getColumnIndex("mobile"));
		   String versionname=c.getString(c.getColumnIndex("versionname"));
		 
		   entity.setVersion(versionname);
		   entity.setMobile(mobile);
		   entity.setStatus(status);
		   entity.setVersionid(version_id);
		   entity.setFilename(filename);
		   entity.setUuid(uuid);
		   entity.setAppid(appid);
		   entity.setAppname(appname);
		   entity.setApptitle(apptitle);
		   entity.setFilesize(filesize);
		   entity.setLogo(logo);
		   entity.setProgress(progress);
		   entity.setProgressText(progresstext);

			list.add(entity);
		}
	}
} catch (Exception e) {
	if (c != null) {
		c.close();
	}
	// As in selectDownload, a failure mid-loop returns the rows mapped so far, or null if it
	// happened before the list was created.
	return list;
}
c.close();
return list;
	}

	public DownloadEntity selectDownBy(String tablename, String id) {
        DownloadEntity entity=null;
		Cursor c = null;

		try {
			// The appid column is compared against id bound as a string argument.
			c = dao.selectValueQuery(tablename, null, "appid = ?",
					new String[] { id }, null);
			if (c != null && c.getColumnCount() != 0) {
				// A new entity is built for each matching row and replaces the previous one, so
				// with several rows for one appid the last row read is returned, and with none the
				// result is null.
				while (c.moveToNext()) {
					entity = new DownloadEntity();
					int appid = c.getInt(c.getColumnIndex("appid"));
					int progress = c.getInt(c.getColumnIndex("progress"));
					String appname = c.getString(c.getColumnIndex("appname"));
					String apptitle = c.getString(c
							.getColumnIndex("apptitle"));
					String progresstext = c.getString(c
							.getColumnIndex("progresstext"));
					String filesize = c.getString(c
							.getColumnIndex("filesize"));
					String logo = c.getString(c.getColumnIndex("logopath"));
					String uuid = c.getString(c.getColumnIndex("uuid"));
					String filename = c.getString(c
							.getColumnIndex("filename"));
					String version_id = c.getString(c
							.getColumnIndex("version_id"));
					int status = c.getInt(c.getColumnIndex("status"));
					String mobile = c.getString(c.getColumnIndex("mobile"));
					String versionname = c.getString(c
							.getColumnIndex("versionname"));

					entity.setVersion(versionname);
					entity.setMobile(mobile);
					entity.setStatus(status);
					entity.setVersionid(version_id);
					entity.setFilename(filename);
					entity.setUuid(uuid);
					entity.setAppid(appid);
					entity.setAppname(appname);
					entity.setApptitle(apptitle);
					entity.setFilesize(filesize);
					entity.setLogo(logo);
					entity.setProgress(progress);
					entity.setProgressText(progresstext);					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (c != null) {
				c.close();
			}
			// Returns whatever entity was completed before the failure, which may be null or a row
			// earlier than the last.
			return entity;
		}
		c.close();
		return entity;
	}

	/**
	 * Rows are matched by uuid. The appid column is overwritten as well. Errors are ignored
	 * silently.
	 */
	public void updataDownload(String tablename, DownloadEntity entity,
			String uuid) {
		try {
			ContentValues value = new ContentValues();
			value.put("version_id", entity.getVersionid());
			value.put("filename", entity.getFilename());
			value.put("uuid", entity.getUuid());
			value.put("appid", entity.getAppid());
			value.put("appname", entity.getAppname());
			value.put("logopath", entity.getLogo());
			value.put("progress", entity.getProgress());
			value.put("progresstext", entity.getProgressText());
			value.put("apptitle", entity.getApptitle());
			value.put("filesize", entity.getFilesize());
			value.put("status", entity.getStatus());
			value.put("mobile", entity.getMobile());
			value.put("versionname", entity.getVersion());

			// Every row whose uuid equals the parameter is rewritten, and the entity's own uuid is
			// written too, so a row is re-keyed when the two differ.
			dao.updateValue(tablename, value, "uuid = ?", new String[] { uuid });
		} catch (Exception e) {
		}
	}

	public void updatastatus(String tablename, int sstatus,String uuid) {
		try {
			ContentValues value = new ContentValues();
			value.put("status", sstatus);
			// Changes only the status column; all other fields of rows with this uuid stay as they
			// were.
			dao.updateValue(tablename, value, "uuid = ?", new String[] { uuid });
		} catch (Exception e) {
		}
	}

	public void delete(String tablename, String uuid) {
		try {
			// Removes every row with this uuid; an unknown uuid deletes nothing.
			dao.deleteValue(tablename, "uuid = ?", new String[] { uuid });
		} catch (Exception e) {
		}
	}
}
