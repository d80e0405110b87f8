/*
 * Stores chat sessions in the t_session table of a per-user SQLite database and reads them back as
 * ChatSession and NoticeCount objects. The constructor picks the database by the logged-in uid.
 * Every method then follows the same pattern: take the instance's write lock, open the database
 * through DatabaseHelper, run one statement, close the cursor and the database, and release the
 * lock in finally. Exceptions are printed and swallowed, so callers get a default result (0, an
 * empty list, null or an unfilled ChatSession) instead of an error. Rows with sessiontype 0 are
 * listed and counted per user, while sessiontype 1 rows are summed per game by getGameNotice.
 */
package com.solrenor.brother.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.model.ChatSession;
import com.solrenor.brother.model.NoticeCount;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SessionDao {

	/**
	 * Every method takes the write lock, even the read-only queries, so calls on one SessionDao
	 * never overlap; a second SessionDao instance has its own lock and is not held back by this
	 * one.
	 */
	private ReadWriteLock lock = new ReentrantReadWriteLock();	

	
	private DatabaseHelper dbHelper = null;
	
	public SessionDao(Context context){
		// The uid is turned into a string and used as the database name, so each logged-in user
		// gets a separate database.
		String dbName = UserPrefs.getUid(context)+"";
		if(dbName == null || dbName.length() <= 0)
			throw new RuntimeException("每个登录用户都有一个数据库，所以用uid作为用户的数据库名");
		dbHelper = new DatabaseHelper(context, dbName);
	}
	
	/**
	 * @Description: 根据消息类型删除一条会话记录
	 */
	public void deleteByUidAndType(int uid,int type) {
		// Removes every row that matches both uid and sessiontype; if nothing matches, the
		// statement changes nothing.
		lock.writeLock().lock();
		SQLiteDatabase sqld = null;
		try {
			sqld = dbHelper.getWritableDatabase();
			sqld.execSQL("DELETE FROM t_session WHERE uid=? AND sessiontype=?",new Object[] { uid,type});
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The database is closed after each call and reopened by the next, so no connection is
			// held between calls; the lock is released last, so the close finishes before another
			// call can start.
			if(sqld != null && sqld.isOpen())
				sqld.close();
			lock.writeLock().unlock();
		}
	}
	
	
	/**
	 * @Description: 删除一条会话记录
	 */
	public void deleteById(int _id) {
		lock.writeLock().lock();
		SQLiteDatabase sqld = null;
		try {
			sqld = dbHelper.getWritableDatabase();
			// Matches on the table's _id row key, not on the uid column.
			sqld.execSQL("DELETE FROM t_session WHERE _id=?",new Object[] { _id });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(sqld != null && sqld.isOpen())
				sqld.close();
			lock.writeLock().unlock();
		}
	}
	
	
	/**
	 * 统计个人会话数
	 */
	public int countSessions(){
		// Counts only sessiontype 0 rows; count(*) always yields one row, so the result is 0 for
		// an empty table, and it is also 0 if the query throws.
		lock.writeLock().lock();
		SQLiteDatabase sqld = null;
		int i = 0;
		try {
			sqld = dbHelper.getReadableDatabase();
			Cursor cursor = sqld.rawQuery("SELECT count(*) as c FROM t_session WHERE sessiontype=?",new String[] { "0" });
			if(cursor.moveToFirst())
				i = (cursor.getInt(cursor.getColumnIndex("c")));
			
			if(!cursor.isClosed())
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(sqld != null && sqld.isOpen())
				sqld.close();
			lock.writeLock().unlock();
		}
		return i;
	}

	/**
	 * @Description: 获取所有会话列表
	 */
	public synchronized List<ChatSession> getSessions() {
		// Passes a null action, which selects the unfiltered query below.
		return getSessions(null);
	}
	
	/**
	 * @Description: 获取所有会话列表
	 * @param action 这里可能是各种不同的type分类，如果为空，则查询所有消息
	 */
	public synchronized List<ChatSession> getSessions(String action) {
		lock.writeLock().lock();
		SQLiteDatabase sqld = null;
		List<ChatSession> tmp = new ArrayList<ChatSession>();
		try {
			sqld = dbHelper.getReadableDatabase();
			
			Cursor cursor = null;
			// A non-null action adds an exact-match filter; both branches keep only sessiontype 0
			// rows and sort by tm descending, so the newest session comes first.
			if(action != null)
				cursor = sqld.rawQuery("SELECT * FROM t_session WHERE action=? AND sessiontype=? ORDER BY tm DESC",new String[] { action,"0" });
			else
				cursor = sqld.rawQuery("SELECT * FROM t_session WHERE sessiontype=? ORDER BY tm DESC",new String[] { "0" });
			
			// Each row's columns are looked up by name and copied into a new ChatSession; this
			// column set must stay in step with the columns written by insert and update.
			while (cursor.moveToNext()) {
				ChatSession sf = new ChatSession();
				sf._id  = cursor.getInt(cursor.getColumnIndex("_id"));
				sf.id = cursor.getInt(cursor.getColumnIndex("id"));
				sf.module = cursor.getString(cursor.getColumnIndex("module"));
				sf.action = cursor.getString(cursor.getColumnIndex("action"));
				sf.uid = cursor.getInt(cursor.getColumnIndex("uid"));
				sf.cover = cursor.getString(cursor.getColumnIndex("cover"));
				sf.title = cursor.getString(cursor.getColumnIndex("title"));
				sf.descr = cursor.getString(cursor.getColumnIndex("descr"));
				sf.tips = cursor.getString(cursor.getColumnIndex("tips"));
				sf.objid = cursor.getString(cursor.getColumnIndex("objid"));
				sf.newobjid = cursor.getString(cursor.getColumnIndex("newobjid"));
				sf.objtype = cursor.getString(cursor.getColumnIndex("objtype"));
				sf.gamenum = cursor.getInt(cursor.getColumnIndex("gamenum"));
				sf.num = cursor.getInt(cursor.getColumnIndex("num"));
				sf.type = cursor.getInt(cursor.getColumnIndex("type"));
				sf.json = cursor.getString(cursor.getColumnIndex("json"));
				sf.sessiontype = cursor.getInt(cursor.getColumnIndex("sessiontype"));
				sf.status = cursor.getInt(cursor.getColumnIndex("status"));
				sf.tm = cursor.getInt(cursor.getColumnIndex("tm"));
				sf.addtime = cursor.getInt(cursor.getColumnIndex("addtime"));
				sf.lasttime = cursor.getInt(cursor.getColumnIndex("lasttime"));
				sf.gameid = cursor.getInt(cursor.getColumnIndex("gameid"));
				sf.ated = cursor.getInt(cursor.getColumnIndex("ated"));
				tmp.add(sf);
			}
			if(!cursor.isClosed())
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(sqld != null && sqld.isOpen())
				sqld.close();
			lock.writeLock().unlock();
		}
		return tmp;
	}
	

	
	/**
	 * @Description: 获取 某个球局里面的消息条数
	 */
	public synchronized NoticeCount getGameNotice(String gameid) {
		lock.writeLock().lock();
		SQLiteDatabase sqld = null;
		NoticeCount sf = null;
		try {
			sqld = dbHelper.getReadableDatabase();
			// Without GROUP BY, sum() makes SQLite return exactly one row, so moveToFirst succeeds
			// even when no sessiontype 1 row has this gameid, and sf is null only after an
			// exception. In that empty case the sums are NULL and getInt reads them as 0. For
			// example, two rows with num 2 and 5 and ated 0 and 1 give gameMsgNums 7 and ated 1.
			// descr is taken from one of the matched rows.
			Cursor cursor = sqld.rawQuery("select sum(num) AS nums,sum(ated) AS ateds,descr from t_session "
					+ "WHERE gameid=? AND sessiontype=? ORDER BY _id DESC",new String[] { gameid,"1" });
			
			if(cursor.moveToFirst()){
				sf = new NoticeCount();
				sf.gameMsgNums = (cursor.getInt(cursor.getColumnIndex("nums")));
				sf.ated = (cursor.getInt(cursor.getColumnIndex("ateds")));
				sf.descr = cursor.getString(cursor.getColumnIndex("descr"));
			}
			
			if(!cursor.isClosed())
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(sqld != null && sqld.isOpen())
				sqld.close();
			lock.writeLock().unlock();
		}
		return sf;
	}
	
	/**
	 * @Description: 获取 发布可约球的 总条数
	 */
	public int getGameNum(int uid ) {
		lock.writeLock().lock();
		SQLiteDatabase sqld = null;
		int gameNum = 0;
		try {
			sqld = dbHelper.getReadableDatabase();
			// Reads gamenum from the first sessiontype 0 row for this uid; if there is no such
			// row, gameNum stays 0.
			Cursor cursor = sqld.rawQuery("select gamenum from t_session "
					+ "WHERE uid=? AND sessiontype=?",new String[] { uid+"","0" });
			
			if(cursor.moveToFirst()){
				gameNum = (cursor.getInt(cursor.getColumnIndex("gamenum")));
			}
			
			if(!cursor.isClosed())
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(sqld != null && sqld.isOpen())
				sqld.close();
			lock.writeLock().unlock();
		}
		return gameNum;
	}

	/**
	 * @Description: 获取 某个会话的信息
	 * @param uid 是会话的uid，非本身user的uid
	 */
	public synchronized ChatSession getSession(int uid,int sessiontype) {
		lock.writeLock().lock();
		SQLiteDatabase sqld = null;
		// sf is created before the query, so the method never returns null: with no match, or
		// after an exception, it returns a ChatSession whose fields were not filled from the
		// database.
		ChatSession sf = new ChatSession();
		try {
			sqld = dbHelper.getReadableDatabase();
			Cursor cursor = sqld.rawQuery("select * from t_session WHERE uid=? AND sessiontype=?",new String[] { uid+"",sessiontype+"" });
			// Only the first row is read when several rows share uid and sessiontype.
			if (cursor.moveToFirst()) {
				sf._id  = cursor.getInt(cursor.getColumnIndex("_id"));
				sf.id = cursor.getInt(cursor.getColumnIndex("id"));
				sf.module = cursor.getString(cursor.getColumnIndex("module"));
				sf.action = cursor.getString(cursor.getColumnIndex("action"));
				sf.uid = cursor.getInt(cursor.getColumnIndex("uid"));
				sf.cover = cursor.getString(cursor.getColumnIndex("cover"));
				sf.title = cursor.getString(cursor.getColumnIndex("title"));
				sf.descr = cursor.getString(cursor.getColumnIndex("descr"));
				sf.tips = cursor.getString(cursor.getColumnIndex("tips"));
				sf.objid = cursor.getString(cursor.getColumnIndex("objid"));
				sf.newobjid = cursor.getString(cursor.getColumnIndex("newobjid"));
				sf.objtype = cursor.getString(cursor.getColumnIndex("objtype"));
				sf.gamenum = cursor.getInt(cursor.getColumnIndex("gamenum"));
				sf.num = cursor.getInt(cursor.getColumnIndex("num"));
				sf.type = cursor.getInt(cursor.getColumnIndex("type"));
				sf.json = cursor.getString(cursor.getColumnIndex("json"));
				sf.sessiontype = cursor.getInt(cursor.getColumnIndex("sessiontype"));
				sf.status = cursor.getInt(cursor.getColumnIndex("status"));
				sf.tm = cursor.getInt(cursor.getColumnIndex("tm"));
				sf.addtime = cursor.getInt(cursor.getColumnIndex("addtime"));
				sf.lasttime = cursor.getInt(cursor.getColumnIndex("lasttime"));
				sf.gameid = cursor.getInt(cursor.getColumnIndex("gameid"));
				sf.ated = cursor.getInt(cursor.getColumnIndex("ated"));
			}
			if(!cursor.isClosed())
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(sqld != null && sqld.isOpen())
				sqld.close();
			lock.writeLock().unlock();
		}
		return sf;
	}
	
	/**
	 * @Description: 保存会话
	 */
	public void insert(ChatSession sf) {
		lock.writeLock().lock();
		SQLiteDatabase sqld = null;
		try {
			sqld = dbHelper.getWritableDatabase();
			// _id is not in the column list, so the table supplies it; the 22 values must stay in
			// the same order as the named columns.
			sqld.execSQL("insert into t_session(id, module, action, uid, cover, title, descr, tips, objid, newobjid, objtype, gamenum, num, type, json, sessiontype, status, tm, addtime, lasttime, gameid, ated) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] {
					sf.id,sf.module,sf.action, sf.uid,sf.cover,sf.title,sf.descr,sf.tips,sf.objid,sf.newobjid,sf.objtype,sf.gamenum,sf.num,sf.type,sf.json,sf.sessiontype,sf.status,sf.tm,sf.addtime,sf.lasttime,sf.gameid,sf.ated });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(sqld != null && sqld.isOpen())
				sqld.close();
			lock.writeLock().unlock();
		}
	}
	
	/**
	 * @Description: 更新发布的求约球的数目
	 */
	public void updateGameNum(int uid,boolean plus){
		lock.writeLock().lock();
		SQLiteDatabase sqld= null;
		try {
			sqld = dbHelper.getWritableDatabase();
			// With plus, gamenum of the user's sessiontype 0 rows goes up by one (3 becomes 4);
			// otherwise it is reset to 0 rather than lowered by one.
			if(plus){
				sqld.execSQL("UPDATE t_session SET gamenum=gamenum+1 WHERE uid=? AND sessiontype=?",new Object[] {uid,"0" });
			}else{
				sqld.execSQL("UPDATE t_session SET gamenum=? WHERE uid=? AND sessiontype=?",new Object[] {0,uid,"0" });
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(sqld != null && sqld.isOpen())
				sqld.close();
			lock.writeLock().unlock();
		}
	}
	
	/**
	 * @Description: 更新未读的数目
	 */
	public void updateNum(int uid,boolean plus, int type){
		lock.writeLock().lock();
		SQLiteDatabase sqld= null;
		try {
			// The caller's type is matched against the sessiontype column, and every row matching
			// uid and that type is changed; for example, num 2 becomes 3 with plus.
			sqld = dbHelper.getWritableDatabase();
			if(plus){
				// Passing false sets the unread count to 0, so it clears the count rather than
				// subtracting one.
				sqld.execSQL("UPDATE t_session SET num=num+1 WHERE uid=? AND sessiontype=?",new Object[] {uid,type });
			}else{
				sqld.execSQL("UPDATE t_session SET num=? WHERE uid=? AND sessiontype=?",new Object[] {0,uid,type });
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(sqld != null && sqld.isOpen())
				sqld.close();
			lock.writeLock().unlock();
		}
	}
	
	/**
	 * @Description: 更新
	 */
	public void update(ChatSession sf,int sessiontype){
		// Writes every column except uid and _id. An UPDATE that matches no row changes nothing,
		// so a session that is not yet stored has to be added with insert.
		lock.writeLock().lock();
		SQLiteDatabase sqld= null;
		try {
			sqld = dbHelper.getWritableDatabase();
			// The last two values go to the WHERE clause. The row is found by sf.uid and the
			// sessiontype argument, while SET sessiontype uses sf.sessiontype.
			sqld.execSQL("UPDATE t_session SET id=?, module=?, "
					+ "action=?, cover=?, title=?, descr=?, tips=?, objid=?, newobjid=?, objtype=?, "
					+ "gamenum=?, num=?, type=?, json=?, sessiontype=?, status=?, tm=?, addtime=?, lasttime=?, "
					+ "gameid=?, ated=? "
					+ "WHERE uid=? AND sessiontype=?", new Object[] {
					sf.id,sf.module,sf.action,sf.cover,sf.title,sf.descr,sf.tips,sf.objid,sf.newobjid,sf.objtype,
					sf.gamenum,sf.num,sf.type,sf.json,sf.sessiontype,sf.status,sf.tm,sf.addtime,sf.lasttime,
					sf.gameid,sf.ated,sf.uid,sessiontype });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(sqld != null && sqld.isOpen())
				sqld.close();
			lock.writeLock().unlock();
		}
	}

}
