/*
 * Keeps one row per download URL in a single SQLite table. Reads map columns 1 to 6 back into
 * DownloadBean fields in table order, skipping the autoincrement id. save inserts or replaces a
 * whole bean, the update overloads rewrite either status and record or every column, and delete
 * removes a row by URL. The unique constraint on downloadurl is what makes save replace a row
 * instead of adding a duplicate.
 */
package com.common.file_downloader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBOpenHelper extends SQLiteOpenHelper {
	private final static String DBNAME = "down.db";
	private final static int VERSION = 1;
	/**
	 * Shared instance built lazily under the class lock; the public constructor can still create
	 * separate helpers.
	 */
	private static DBOpenHelper instance;
	public final static String FILEDOWNLOAD_TABLE = "filedownload_table";

	/**
	 * Assigned only inside onCreate, that is, when the database file is first created; close()
	 * acts only on that handle.
	 */
	private SQLiteDatabase db;

	public static synchronized DBOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBOpenHelper(context);
		}
		return instance;

	}

	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ FILEDOWNLOAD_TABLE
				+ " (id integer primary key autoincrement, downloadurl varchar(100),"
				+ "filename varchar(100),savepath varchar(100),totallength INTEGER,"
				+ "status INTEGER,downloadrecord varchar(8000),unique(downloadurl))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and every saved row before recreating it.
		db.execSQL("DROP TABLE IF EXISTS " + FILEDOWNLOAD_TABLE);
		onCreate(db);
	}

	/**
	 * Returns the first matching row as a bean, or null when the URL has no row; the unique URL
	 * allows at most one row.
	 */
	public DownloadBean getDownloadTask(String downloadurl) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select * from "
								+ FILEDOWNLOAD_TABLE
								+ " where downloadurl=?",
						new String[] { downloadurl });
		DownloadBean bean = null;
		while (cursor.moveToNext()) {
			bean = new DownloadBean();
			// column 0 is the autoincrement id
			bean.setDownLoadUrl(cursor.getString(1));
			bean.setFileName(cursor.getString(2));
			bean.setSaveDirPath(cursor.getString(3));
			bean.setTotalLength(cursor.getInt(4));
			bean.setStatus(cursor.getInt(5));
			bean.setDownloadReord(cursor.getString(6));
			break;
		}
		cursor.close();
		return bean;
	}

	public ArrayList<DownloadBean> getDownloadTasks() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from " + FILEDOWNLOAD_TABLE, null);
		// An empty list, not null, when the table has no rows.
		ArrayList<DownloadBean> list = new ArrayList<DownloadBean>();
		while (cursor.moveToNext()) {
			DownloadBean bean = new DownloadBean();
			bean.setDownLoadUrl(cursor.getString(1));
			bean.setFileName(cursor.getString(2));
			bean.setSaveDirPath(cursor.getString(3));
			bean.setTotalLength(cursor.getInt(4));
			bean.setStatus(cursor.getInt(5));
			bean.setDownloadReord(cursor.getString(6));
			list.add(bean);
		}
		cursor.close();
		return list;
	}

	public void save(DownloadBean downloadBean) {
		if (downloadBean != null) {
			SQLiteDatabase db = getWritableDatabase();
			// REPLACE deletes any row with the same downloadurl and inserts the new one, so that
			// row gets a new id; a null bean does nothing.
			db.execSQL("replace into "
					+ FILEDOWNLOAD_TABLE
					+ "(downloadurl, filename, savepath,totallength,status,downloadrecord) values(?,?,?,?,?,?)",

					new Object[] { downloadBean.getDownLoadUrl(),
							downloadBean.getFileName(),
							downloadBean.getSaveDirPath(),
							downloadBean.getTotalLength(),
							downloadBean.getStatus(),
							downloadBean.getDownloadReord() });
		}
	}

	/**
	 * Changes only status and record; a URL with no row changes nothing and raises no error.
	 */
	public void update(String downloadurl, int status, String downloadrecord) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("update " + FILEDOWNLOAD_TABLE
				+ " set status=?, downloadrecord=?"
				+ "where downloadurl=?", new Object[] {
				status, downloadrecord, downloadurl });

	}

	/**
	 * Matched by the bean's own URL, so the URL column is written back unchanged; this overload
	 * cannot rename a row.
	 */
	public void update(DownloadBean downloadBean) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("update "
				+ FILEDOWNLOAD_TABLE
				+ " set downLoadUrl=?,filename=?,savepath=?,totallength=?,"
				+ "status=?,downloadrecord=?" + "where downloadurl=?",
				new Object[] { downloadBean.getDownLoadUrl(),
						downloadBean.getFileName(),
						downloadBean.getSaveDirPath(),
						downloadBean.getTotalLength(),
						downloadBean.getStatus(),
						downloadBean.getDownloadReord(),
						downloadBean.getDownLoadUrl() });

	}

	public void delete(String downloadurl) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(
				"delete from " + FILEDOWNLOAD_TABLE + " where downloadurl=?",
				new Object[] { downloadurl });
	}

	public void close() {
		if (db != null) {
			db.close();
		}
	}

}
