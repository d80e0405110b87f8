/*
 * Defines the schema for a SQLite database opened by name and kept at version 8. onCreate creates
 * eight tables in one transaction. onUpgrade drops tables, or alters one, depending on the old
 * version, then calls onCreate to rebuild whatever is now missing. Because every CREATE uses IF
 * NOT EXISTS, onCreate can run on an existing file and only adds absent tables; a table that
 * already exists keeps its old columns. SQLiteOpenHelper calls onCreate for a new file and
 * onUpgrade for a file stamped with a lower version.
 */
package com.solrenor.brother.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Fixes the schema version at 8 with the default cursor factory. Raising it to 9 would call
	 * onUpgrade with oldVersion 8, which matches neither branch. Only onCreate would then run, so
	 * new tables would appear but new columns in existing tables would not.
	 */
	public DatabaseHelper(Context context, String name) {
		this(context, name, null, 8);
	}

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// All creates share one transaction. If any execSQL throws, setTransactionSuccessful is
		// skipped and endTransaction rolls back this call's tables. The exception is only printed,
		// so the open still succeeds.
		db.beginTransaction();
		try {
			// Only the autoincrement _id is unique. The separate 'id' column has no UNIQUE
			// constraint, so the same id value can appear in several rows.
			db.execSQL("CREATE TABLE IF NOT EXISTS t_session (" +
					"'_id' INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"'id' INTEGER, " +
					"'module' VARCHAR(200) default '', " +
					"'action' VARCHAR(200) default '', " +
					"'uid' INTEGER DEFAULT 0, " +
					"'gameid' INTEGER DEFAULT 0, " +
					"'ated' INTEGER DEFAULT 0, " +
					"'cover' VARCHAR(400) default '', " + 
					"'title' VARCHAR(2000) default '', " +
					"'descr' VARCHAR(2000) default '', " + 
					"'tips' VARCHAR(2000) default '', " + 
					"'objid'  VARCHAR(400) default '', " + 
					"'newobjid'  VARCHAR(400) default '', " + 
					"'objtype' VARCHAR(400) default '', " + 
					"'gamenum'  INTEGER DEFAULT 0, " +
					"'num'  INTEGER DEFAULT 0, " +
					"'type' INTEGER DEFAULT 0, " +
					"'json' VARCHAR(4000) default '', " + 
					"'sessiontype'  INTEGER DEFAULT 0, " +
					"'status' INTEGER DEFAULT 0, " +
					"'tm' INTEGER DEFAULT 0, " +
					"'addtime' INTEGER DEFAULT 0, " + 
					"'lasttime' INTEGER DEFAULT 0)" 
			);
			// The 'pic' column here is the same one onUpgrade adds with ALTER for version-6 files.
			// A column added to this definition needs a matching ALTER there, or upgraded files
			// will lack it.
			db.execSQL("CREATE TABLE IF NOT EXISTS t_chat (" +
					"'_id' INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"'id' INTEGER, " +
					"'chattype' INTEGER DEFAULT 0, " +
					"'chatid' INTEGER DEFAULT 0, " +
					"'chatcover' VARCHAR(100) DEFAULT '', " + 
					"'objtype' VARCHAR(40) DEFAULT '', " + 
					"'objid' VARCHAR(400) DEFAULT '', " +
					"'userid' INTEGER DEFAULT 0, " +
					"'nickname' VARCHAR(200) DEFAULT '', " +
					"'note' TEXT DEFAULT '', " +
					"'pic' VARCHAR(400) default '', " +
					"'befrom' VARCHAR(200) DEFAULT '', " + 
					"'size' INTEGER DEFAULT 0, " + 
					"'width' INTEGER DEFAULT 0, " + 
					"'height' INTEGER DEFAULT 0, " + 
					"'type' INTEGER DEFAULT 0, " +
					"'status' INTEGER DEFAULT 0, " +
					"'tm' INTEGER DEFAULT 0, " +
					"'addtime' INTEGER DEFAULT 0, " + 
					"'lasttime' INTEGER DEFAULT 0)" 
			);
			// RecommendDao.listRecommends joins this table on 'id' and reads columns such as
			// nickname, handicap and pvblock by name, so renaming them breaks that read. Here
			// 'addtime' and 'lasttime' are text, unlike the INTEGER time columns of the other
			// tables.
			db.execSQL("CREATE TABLE IF NOT EXISTS t_user (" +
					"'_id' INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"'id' INTEGER, " +
					"'username' VARCHAR(200) DEFAULT '', " +
					"'nickname' VARCHAR(200) DEFAULT '', " +
					"'markname' VARCHAR(400) DEFAULT '', " +
					"'handicap'  VARCHAR(20) DEFAULT '', " +
					"'mobile' VARCHAR(200) DEFAULT '', " +
					"'gender' INTEGER DEFAULT 0, " +
					"'cover' VARCHAR(400) DEFAULT '', " +
					"'scover' VARCHAR(400) DEFAULT '', " +
					"'sign' VARCHAR(4000) DEFAULT '', " +
					"'favorite' VARCHAR(4000) DEFAULT '', " +
					"'rank' INTEGER DEFAULT 0, " +
					"'credit' INTEGER DEFAULT 0, " +
					"'experience' INTEGER DEFAULT 0, " +
					"'favnum' INTEGER DEFAULT 0, " +
					"'likenum'  INTEGER DEFAULT 0, " +
					"'postnum'  INTEGER DEFAULT 0, " +
					"'friendnum'  INTEGER DEFAULT 0, " +
					"'follownum'  INTEGER DEFAULT 0, " +
					"'fansnum'  INTEGER DEFAULT 0, " +
					"'addtime'  VARCHAR(20) DEFAULT '', " +
					"lasttime VARCHAR(20) DEFAULT '', " +
					"'isfriend'  INTEGER DEFAULT 0, " +
					"'type' INTEGER DEFAULT 0, " +
					"'status' INTEGER  DEFAULT 0, " +
					"'pvrpost' INTEGER  DEFAULT 0, " +
					"'pvspost' INTEGER  DEFAULT 0, " +
					"'pvblock' INTEGER  DEFAULT 0, " +
					"'updatetime' LONG  DEFAULT 0, " +
					"'reserved1' INTEGER  DEFAULT 0, " + 
					"'reserved2' INTEGER  DEFAULT 0, " +
					"'reserved3' INTEGER  DEFAULT 0," +
					"'reserved4' VARCHAR(400) DEFAULT '', " +
					"'reserved5' VARCHAR(400) DEFAULT ''," +
					"'reserved6' VARCHAR(400) DEFAULT '')"
			);
			// 'direction' defaults to the text 'NORMAL' rather than an empty string, and 'updated'
			// starts at 0.
			db.execSQL("CREATE TABLE IF NOT EXISTS t_score (" + 
						"'_id' INTEGER PRIMARY KEY AUTOINCREMENT," +
						"'id' INTEGER, " +
						"'gameid' INTEGER default 0," +
						"'userid' INTEGER default 0, " +
						"'groupid' INTEGER default 0, " + 
						"'holeid' INTEGER default 0, " + 
						"'courtno' INTEGER default 0, " +
						"'gross' INTEGER default 0," +
						"'push' INTEGER default 0," +
						"'sandball' INTEGER default 0," +
						"'penalty' INTEGER default 0, " +
						"'timestamp' INTEGER default 0," +
						"'direction' VARCHAR(30) default 'NORMAL'," +
						"'updated' INTEGER default 0)" 
					);
			// 'teamid', 'teamname' and the reserved columns default to NULL, so reads can return
			// null rather than 0 or an empty string. 'privacy' defaults to 1, not 0.
			db.execSQL("CREATE TABLE IF NOT EXISTS t_game (" +
					"'_id' INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"'id' INTEGER, " + // game id
					"'gameid' INTEGER DEFAULT 0, " + // game id
					"'gametype' INTEGER DEFAULT 0, " +
					"'offline_gameid' VARCHAR(60) DEFAULT '', " +
					"'courseid' INTEGER DEFAULT 0, " +
					"'court_info' VARCHAR(200) default '', " + 
					"'course_name' VARCHAR(255) DEFAULT '', " +
					"'name' VARCHAR(200) default '', " + 
					"'teamid' INTEGER DEFAULT NULL, " +
					"'teamname' VARCHAR(200) default NULL, " +
					"'pre_starttime' LONG DEFAULT 0, " + 
					"'starttime' LONG DEFAULT 0, " + 
					"'apply_stoptime' LONG DEFAULT 0, " + 
					"'attenders' VARCHAR(200) default '', " + 
					"'attenders_name' VARCHAR(255) DEFAULT '', " +
					"'attender_tland' VARCHAR(400) default '', " + 
					"'privacy' INTEGER DEFAULT 1, " + 
					"'gamerule' INTEGER DEFAULT 0, " + 
					"'cost' VARCHAR(40) default '', " + 
					"'remark'  VARCHAR(200) default '', " +
					"'game_paly_info'  VARCHAR(200) default '', " +
					"'slatitude' REAL DEFAULT 0," +
					"'slongitude' REAL DEFAULT 0, " + 
					"'timestamp' LONG DEFAULT 0, " +
					"'reserved1' VARCHAR(40) default NULL, " + 
					"'reserved2' VARCHAR(400) default NULL)" 
			);
			// 'uid' is not unique in the schema. saveRecommend keeps one row per uid by querying
			// before it inserts. 'isnew' = 1 is what countNewRecommends counts.
			db.execSQL("CREATE TABLE IF NOT EXISTS t_recommend (" +
					"'_id' INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"'uid' INTEGER, " +
					"'tm' INTEGER DEFAULT 0, " +
					"'type' INTEGER DEFAULT 0, " +
					"'isnew' INTEGER DEFAULT 0, " +
					"'json' VARCHAR(400) DEFAULT '')"
			);
			// 'content' defaults to NULL, so a row inserted without it reads back as null.
			db.execSQL("CREATE TABLE IF NOT EXISTS t_verify (" +
					"'_id' INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"'id' INTEGER DEFAULT 0, " + // 认证ID
					"'type' INTEGER DEFAULT 0, " + // 类型
					"'uid' INTEGER DEFAULT 0, " + // UID
					"'title' VARCHAR(200) DEFAULT '', " + // 标题
					"'cover' VARCHAR(400) DEFAULT '', " + // 封面
					"'descr' VARCHAR(400) DEFAULT '', " + // 描述
					"'content' TEXT DEFAULT NULL, " + // 文本内容
					"'tm' LONG DEFAULT 0, " +
					"'status' INTEGER DEFAULT 0, " + // 认证状态
					"'reserved1' INTEGER DEFAULT 0, " +
					"'reserved2' VARCHAR(400) DEFAULT NULL)"
			
			);
			// Neither onUpgrade branch drops this table, so once created it survives later
			// upgrades with its rows intact.
			db.execSQL("CREATE TABLE IF NOT EXISTS t_gamechatnew (" +
					"'_id' INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"'id' INTEGER DEFAULT 0, " + 
					"'chattype' INTEGER DEFAULT 0, " + 
					"'time' LONG DEFAULT 0, " +
					"'chatid' INTEGER DEFAULT 0)");
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Traced by old version. At 5 or below, seven tables are dropped (all but t_gamechatnew)
		// and onCreate recreates them empty, so their rows are lost. At 6, only t_verify and
		// t_game are dropped and t_chat gains 'pic'. At 7, nothing is dropped and onCreate only
		// adds missing tables.
		db.beginTransaction();
		try {
			if (oldVersion <= 5) {
				db.execSQL("DROP TABLE IF EXISTS t_session"); // 会话表
				db.execSQL("DROP TABLE IF EXISTS t_chat");
				db.execSQL("DROP TABLE IF EXISTS t_user"); // 用户表
				db.execSQL("DROP TABLE IF EXISTS t_score"); // 球局比分表
				db.execSQL("DROP TABLE IF EXISTS t_game"); // 球局表
				db.execSQL("DROP TABLE IF EXISTS t_recommend");
				db.execSQL("DROP TABLE IF EXISTS t_verify");
			} else if (oldVersion == 6) {
				db.execSQL("DROP TABLE IF EXISTS t_verify"); // 用户认证
				db.execSQL("DROP TABLE IF EXISTS t_game"); // 球局表
				// This must run before onCreate. t_chat already exists at version 6, so the IF NOT
				// EXISTS create skips it, and this ALTER is the only step that adds 'pic'.
				db.execSQL("ALTER TABLE t_chat ADD COLUMN 'pic' VARCHAR(400) default ''");
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// onCreate is called after this whether or not the upgrade steps committed. A
			// rolled-back upgrade therefore still leaves any missing tables created.
			db.endTransaction();
		}
		// create tables
		onCreate(db);
	} 
}
