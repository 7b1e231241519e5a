package com.belsalix.xsdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

/**
 * \~chinese 本地数据存储<br>
 */
public class XSDKSQLiteOpenHelper extends SQLiteOpenHelper {
    private static XSDKSQLiteOpenHelper instance = null;
    private SQLiteDatabase db;
    /**
     *  数据库版本号
     */
    public static int DATABASE_VERSION = 1;
    /**
     *  数据库名字
     */
    public static final String DATABASE_NAME = "xsdk.db";
    public Vector<String> sqlList = new Vector();
    /**
     * \~chinese 构造函数<br>
     */
    public XSDKSQLiteOpenHelper(Context context, String sqlName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, sqlName, factory, version);
    }
    /**
     * \~chinese 初始化<br>
     */
    public static XSDKSQLiteOpenHelper getInstance(Context context, String dir){
        if(instance == null){
            // Only the first call builds the helper; later calls return it even if context or dir
            // differ. The name joins dir and the file, e.g. "/data/x" gives "/data/x/xsdk.db".
            instance = new XSDKSQLiteOpenHelper(context, dir+"/"+DATABASE_NAME, null, DATABASE_VERSION);
        }

        return instance;
    }

    /**
     * create table
     */
    public void createDb(String sql){
        // Statements given before the database is created or opened are queued in sqlList and
        // replayed then; later ones run at once on the held database.
        if(this.db != null){
            this.db.execSQL(sql);
        }else{
            sqlList.add(sql);
        }
    }

    /**
     * \~chinese 创建<br>
     */
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
        for (String sql: sqlList){
            this.db.execSQL(sql);
        }
        // Clearing stops queued statements from running a second time.
        this.sqlList.clear();
    }
    /**
     * An existing file is opened without onCreate: hold it and run the queued statements too.
     */
    public void onOpen(SQLiteDatabase db) {
        onCreate(db);
    }
    /**
     * \~chinese 更新<br>
     */
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
    }
}
