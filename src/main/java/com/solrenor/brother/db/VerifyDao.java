/*
 * Keeps verification messages in the t_verify table of the same per-user database and maps them to
 * SystemMessage objects. Each method takes the instance's write lock, opens the database, runs one
 * query or change, then closes the database and unlocks in finally. Errors are printed and
 * answered with an empty list or -1.
 */
package com.solrenor.brother.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.model.SystemMessage;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class VerifyDao {
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	private DatabaseHelper dbHelper;
	private Context context;
	
	public VerifyDao(Context context){
		this.context = context;
		// The uid string names the database, so verification rows sit beside the logged-in user's
		// other tables.
		String dbName = UserPrefs.getUid(this.context)+"";
		if(dbName == null || dbName.length() <= 0)
			throw new RuntimeException("每个登录用户都有一个数据库，所以用uid作为用户的数据库名");
		dbHelper = new DatabaseHelper(this.context, dbName);
	}

	/**
	 * 获取所有验证消息
	 */
	public ArrayList<SystemMessage> getVerifies(){
		// The write lock is taken even for this read, so it never runs alongside another call on
		// the same VerifyDao.
		lock.writeLock().lock();
		SQLiteDatabase sqld = null;
		ArrayList<SystemMessage> verifyList = new ArrayList<SystemMessage>();
		try {
			sqld = dbHelper.getReadableDatabase();
			// Sorted by tm descending, newest first; tm is read with getLong here, while
			// SessionDao reads its tm with getInt.
			Cursor cursor = sqld.rawQuery("SELECT * FROM t_verify ORDER BY tm DESC", new String[] { });
			while (cursor.moveToNext()) {
				SystemMessage chatMsg = new SystemMessage();
				chatMsg._id = cursor.getInt(cursor.getColumnIndex("_id"));
				chatMsg.id = cursor.getInt(cursor.getColumnIndex("id"));
				chatMsg.type = cursor.getInt(cursor.getColumnIndex("type"));
				chatMsg.uid = cursor.getInt(cursor.getColumnIndex("uid"));
				chatMsg.title = cursor.getString(cursor.getColumnIndex("title"));
				chatMsg.cover = cursor.getString(cursor.getColumnIndex("cover"));
				chatMsg.descr = cursor.getString(cursor.getColumnIndex("descr"));
				chatMsg.content = cursor.getString(cursor.getColumnIndex("content"));
				chatMsg.tm = cursor.getLong(cursor.getColumnIndex("tm"));
				chatMsg.status = cursor.getInt(cursor.getColumnIndex("status"));
				verifyList.add(chatMsg);
			}
			if(!cursor.isClosed())
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqld != null && sqld.isOpen()) {
				sqld.close();
			}
			lock.writeLock().unlock();
		}
		return verifyList;
	}
	
	/**
	 * Returns the new row id given by SQLiteDatabase.insert, which is -1 when the insert fails; it
	 * also stays -1 if an exception is thrown first. The long id is narrowed to int.
	 */
	public int insert(SystemMessage verify) {
		lock.writeLock().lock();
		SQLiteDatabase sqld = null;
		int _id = -1;
		try {
			sqld = dbHelper.getWritableDatabase();
			// 构建需要添加的数据
			ContentValues cv = new ContentValues();
			// _id is not put, so the table assigns it, and that value is what this method returns.
			cv.put("id", verify.id);
			cv.put("type", verify.type);
			cv.put("uid", verify.uid);
			cv.put("title", verify.title);
			cv.put("cover", verify.cover);
			cv.put("descr", verify.descr);
			cv.put("content", verify.content);
			cv.put("tm", verify.tm);
			cv.put("status", verify.status);
			_id = (int)sqld.insert("t_verify", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqld != null && sqld.isOpen())
				sqld.close();
			lock.writeLock().unlock();
		}
		return _id;
	}
	
	/**
	 * 更新消息状态
	 */
	public int updateStatus(int objid, int status){
		lock.writeLock().lock();
		SQLiteDatabase sqld = null;
		try{
			sqld = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("status", status);
			// The objid argument is matched against the _id row key, such as the value insert
			// returned. The result is the number of rows changed, 0 when none match. Returning
			// here still runs finally, so the database is closed and the lock released.
			return sqld.update("t_verify", values, "_id=?", new String[]{objid+""});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(sqld != null && sqld.isOpen())
				sqld.close();
			lock.writeLock().unlock();
		}
		// Reached only after an exception, so -1 here is distinct from the 0 returned when no row
		// matched.
		return -1;
	}
	
	
}
