/*
 * Process-wide SQLiteOpenHelper for the zhanghao account table. init must run before getInstance,
 * which returns null until then. getDataBase and closeDataBase bracket each use: they update a
 * read count or a write flag under separate lock objects and notify waiters. The connection itself
 * is left to SQLiteOpenHelper.
 */
package lorvaria.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

/**
 * 数据库帮助类
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "Gdgames.db";//数据库名称

	private static final int VERSION = 1;//数据库版本号

	public static final int ReadDB = 1;// 打开读数据库
	public static final int WritDB = 2;// 打开写数据库

	/**
	 * Used only as monitors and notify targets by getDataBase and closeDataBase.
	 */
	public byte[] getConnKey = new byte[0];//获取连接key
	public byte[] closeConnKey = new byte[0];//关闭连接key

	private static DBHelper helper;//本类的实列
	private boolean isLockByExec = false;//是否写库
	private int isLockByQuery = 0;//读库计数

	private DBHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	/**
	 * 初始化本类
	 * 
	 * @param context
	 *            上下文
	 */
	public static void init(Context context) {
		// Only the first context builds the helper; later calls with another context are ignored.
		if (helper == null) {
			helper = new DBHelper(context);
		}
	}
	
	/**
     * 返回类实列
     * @return
     */
	public static DBHelper getInstance() {
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// On API level P only, write-ahead logging is turned off for this connection.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
			db.disableWriteAheadLogging();
		}
		// The unique constraint on openId is what lets the DAO's insert-or-replace swap an account
		// row in place.
		String zhanghao = "CREATE TABLE IF NOT EXISTS zhanghao (openId long unique,token varchar(100), timestamp long, status integer, account varchar(100),password varchar(100),bindPhone varchar(100),isidcard varchar(100),idtype varchar(100),fullname varchar(100))";
		db.execSQL(zhanghao);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 获得SQLiteOpenHelper管理的数据库对象
	 * 
	 * @param p
	 *            打开数据库类型 ReadDB=1,WritDB=2;
	 * @return 数据库对象
	 */
	public SQLiteDatabase getDataBase(int p) {
		synchronized (getConnKey) {
			SQLiteDatabase sdb = null;
			switch (p) {
			case ReadDB:
				// 打开读数据库
				isLockByQuery++;
				sdb = super.getReadableDatabase();
				break;
			case WritDB:
				// 打开写数据库,进行插入,修改,删除等操作
				isLockByExec = true;
				sdb = super.getWritableDatabase();
				break;
			// Any other p skips both flags and returns null.
			default:
				break;
			}
			getConnKey.notifyAll();
			return sdb;
		}
	}

	/**
	 * 关闭数据库操作
	 * 
	 * @param p
	 *            关闭数据库参数
	 * @param db
	 *            数据库对象
	 */
	public void closeDataBase(int p, SQLiteDatabase db) {

		// Only the flags change here; the passed SQLiteDatabase is left open for later getDataBase
		// calls.
		synchronized (closeConnKey) {
			// 设置是否关闭数据库参数
			switch (p) {
			case ReadDB:// 标记查询数据库不被锁定
				isLockByQuery--;
				break;
			case WritDB:// 标记更新数据库不被锁定
				isLockByExec = false;
				break;
			default:
				break;
			}
			closeConnKey.notifyAll();
		}

	}

	@Override
	public synchronized void close() {
		super.close();
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
}
