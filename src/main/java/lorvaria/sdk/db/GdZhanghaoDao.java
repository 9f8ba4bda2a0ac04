/*
 * Data access for saved accounts in the zhanghao table, one InfoBean per row. A single instance,
 * created on the first getInstance call, initializes DBHelper and reuses it. Each method opens the
 * database through getDataBase, does its work, and releases it through closeDataBase with the same
 * mode. Exceptions are caught inside each method, so callers get an empty or partial list, or no
 * change, rather than an error.
 */
package lorvaria.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import lorvaria.sdk.bean.InfoBean;

import java.util.ArrayList;
import java.util.List;

public class GdZhanghaoDao {
	private final Context context;
	private DBHelper dbHelper;
	private static GdZhanghaoDao instance =  null;

	private GdZhanghaoDao(Context context) {
		this.context = context;
		if (dbHelper == null) {
			DBHelper.init(context);// 初始化
			dbHelper = DBHelper.getInstance();// 创建数据库帮助类实例
		}
	}

	/**
	 * 单实例模式
	 * 
	 * @param context
	 * @return
	 */
	public static GdZhanghaoDao getInstance(Context context) {  
		// The context from the first call is kept for the life of the instance; later contexts are
		// ignored.
		if (instance == null) {  
			instance = new GdZhanghaoDao(context);  
		}
		return instance;
	}

	/**
	 * 查询历史账户
	 */
	public List<InfoBean> queryZhaohao() {

		List<InfoBean> list = new ArrayList<InfoBean>();
		try {
			SQLiteDatabase db = dbHelper.getDataBase(DBHelper.ReadDB);
			// Newest first by timestamp, so the most recently saved account is element 0.
			Cursor cursor = db.rawQuery("select openId,token,timestamp,status,account,password,bindPhone,isidcard,idtype,fullname from zhanghao order by timestamp desc"
							, new String[] {});
			while (cursor.moveToNext()) {
				InfoBean data = new InfoBean();
				// Columns are found by name, so the order of the select list does not matter.
				data.setAccount(cursor.getString(cursor
						.getColumnIndex("account")));
				data.setPassword(cursor.getString(cursor
						.getColumnIndex("password")));
				data.setOpenId(cursor.getLong(cursor
						.getColumnIndex("openId")));
				data.setStatus(cursor.getInt(cursor
						.getColumnIndex("status")));
				data.setToken(cursor.getString(cursor
						.getColumnIndex("token")));
				data.setTimestamp(cursor.getLong(cursor
						.getColumnIndex("timestamp")));
				data.setBindPhone(cursor.getString(cursor
						.getColumnIndex("bindPhone")));
				data.setIsidcard(cursor.getString(cursor
						.getColumnIndex("isidcard")));
				data.setIdtype(cursor.getString(cursor
						.getColumnIndex("idtype")));
				data.setFullname(cursor.getString(cursor
						.getColumnIndex("fullname")));
				list.add(data);
			}
			// On success the cursor is closed before the read count is released; an exception
			// before this point returns the rows added so far.
			cursor.close();
			dbHelper.closeDataBase(DBHelper.ReadDB, db);
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * 插入或者替换相同OPENID的新账户
	 * 
	 */
	public void saveorupdateData(InfoBean info) {
		try {
			SQLiteDatabase db = dbHelper.getDataBase(DBHelper.WritDB);
			db.beginTransaction();
			try {
				// Because openId is unique, saving an existing openId deletes the old row and
				// inserts this one. For example, a refreshed token replaces the old row instead of
				// adding a second row.
				db.execSQL("insert or replace into zhanghao(openId,token,timestamp,status,account,password,bindPhone,isidcard,idtype,fullname)values(?,?,?,?,?,?,?,?,?,?) "
								, new Object[] {
						info.getOpenId(),
						info.getToken(),
						info.getTimestamp(),
						info.getStatus(),
						info.getAccount(),
						info.getPassword(),
						info.getBindPhone(),
						info.getIsidcard(),
						info.getIdtype(),
						info.getFullname()
						});
				// Without this mark, endTransaction in finally rolls the statement back, so a
				// failed insert leaves the table unchanged.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			dbHelper.closeDataBase(DBHelper.WritDB, db);
		} catch (Exception e) {
		}
	}

	public void DeleteData(String account) {
		try {
			SQLiteDatabase db = dbHelper.getDataBase(DBHelper.WritDB);
			db.beginTransaction();
			try {
				// account has no unique constraint, so every row with this account is removed.
				db.execSQL("delete from zhanghao where account=? ", new Object[] { account });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			dbHelper.closeDataBase(DBHelper.WritDB, db);
		} catch (Exception e) {
		}
	}
	
	public List<InfoBean> queryZhaohaoByopenId(long openId) {
		List<InfoBean> list = new ArrayList<InfoBean>();
		try {
			SQLiteDatabase db = dbHelper.getDataBase(DBHelper.ReadDB);
			// openId is bound as its decimal text; with the unique constraint, the list holds at
			// most one entry.
			Cursor cursor = db.rawQuery(
					"select openId,token,timestamp,status,account,password,bindPhone,isidcard,idtype,fullname from zhanghao where openId=? "
					, new String[] {""+openId});
			while (cursor.moveToNext()) {
				InfoBean data = new InfoBean();
				data.setAccount(cursor.getString(cursor
						.getColumnIndex("account")));
				data.setPassword(cursor.getString(cursor
						.getColumnIndex("password")));
				data.setOpenId(cursor.getLong(cursor
						.getColumnIndex("openId")));
				data.setStatus(cursor.getInt(cursor
						.getColumnIndex("status")));
				data.setToken(cursor.getString(cursor
						.getColumnIndex("token")));
				data.setTimestamp(cursor.getLong(cursor
						.getColumnIndex("timestamp")));
				data.setBindPhone(cursor.getString(cursor
						.getColumnIndex("bindPhone")));
				data.setIsidcard(cursor.getString(cursor
						.getColumnIndex("isidcard")));
				data.setIdtype(cursor.getString(cursor
						.getColumnIndex("idtype")));
				data.setFullname(cursor.getString(cursor
						.getColumnIndex("fullname")));
				list.add(data);
			}
			cursor.close();
			dbHelper.closeDataBase(DBHelper.ReadDB, db);
		} catch (Exception e) {
			Log.d("gdsdk",e.toString());
		}
		return list;
	}
}
