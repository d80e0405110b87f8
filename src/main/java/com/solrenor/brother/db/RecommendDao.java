/*
 * Reads and writes the t_recommend table in a database named after the logged-in user's uid. Every
 * method takes the instance's write lock, opens a writable database through DatabaseHelper, and
 * runs its statement. It then closes the database in finally before unlocking, so calls on one
 * instance run one at a time. Errors are printed and swallowed, and callers get 0, a possibly
 * partial list, or -1 instead of an exception.
 */
package com.solrenor.brother.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.model.Feed;
import com.solrenor.brother.model.Friend;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RecommendDao {

	DatabaseHelper dbHelper;
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	
	public RecommendDao(Context ctx) {
		// The uid is turned into a string and used as the database name, so each uid gets its own
		// file and schema.
		String uid = ""+UserPrefs.getUid(ctx);
		if (uid == null || uid.length()<=0) {
			throw new RuntimeException("每个登录用户都有一个数据库，所以用uid作为用户的数据库名");
		}
		dbHelper = new DatabaseHelper(ctx, uid);
	}
	
	public int countNewRecommends(int type) {
		// Even this read takes the write lock. Each method closes the database it got from the
		// shared helper, and a concurrent call would otherwise find that database closed
		// mid-query.
		lock.writeLock().lock();
		SQLiteDatabase db = null;
		int count=0;
		try {
			db = dbHelper.getWritableDatabase();
			// Counts rows of the given type whose isnew is 1. Rows reset by markRecommendsRead are
			// not counted, and 0 is returned if the query fails.
			Cursor c = db.rawQuery("SELECT count(*) c FROM t_recommend WHERE type=? AND isnew=?", new String[]{type+"","1"});
			if (c.moveToFirst()) {
				count = c.getInt(c.getColumnIndex("c"));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen())
				db.close();
			lock.writeLock().unlock();
		}
		return count;
	}
	
	public ArrayList<Friend> listRecommends() {
		lock.writeLock().lock();
		SQLiteDatabase db = null;
		ArrayList<Friend> list = new ArrayList<Friend>();
		try {
			db = dbHelper.getWritableDatabase();
			// Only type 0 rows are read, newest tm first. The LEFT JOIN keeps recommendations with
			// no matching t_user row. For those rows, friend.id still comes from t_recommend.uid,
			// but the user fields read as null or 0.
			Cursor c = db.rawQuery("SELECT * FROM t_recommend recommend LEFT JOIN t_user user ON recommend.uid=user.id WHERE recommend.type=? ORDER BY recommend.tm DESC", new String[]{"0"});
			while (c.moveToNext()) {
				Friend friend = new Friend();
				
				friend.id = c.getInt(c.getColumnIndex("uid"));
				friend.nickname = c.getString(c.getColumnIndex("nickname"));
				friend.markname = c.getString(c.getColumnIndex("markname"));
				friend.handicap = c.getString(c.getColumnIndex("handicap"));
				friend.cover = c.getString(c.getColumnIndex("cover"));
				friend.mobile = c.getString(c.getColumnIndex("mobile"));
				friend.sign = c.getString(c.getColumnIndex("sign"));
				friend.favorite = c.getString(c.getColumnIndex("favorite"));
				friend.rank = c.getInt(c.getColumnIndex("rank"));
				friend.type = c.getInt(c.getColumnIndex("type"));
				friend.status = c.getInt(c.getColumnIndex("status"));
				friend.credit = c.getInt(c.getColumnIndex("credit"));
				friend.experience = c.getInt(c.getColumnIndex("experience"));
				friend.friendnum = c.getInt(c.getColumnIndex("friendnum"));
				friend.follownum = c.getInt(c.getColumnIndex("follownum"));
				friend.fansnum = c.getInt(c.getColumnIndex("fansnum"));
				friend.addtime = c.getString(c.getColumnIndex("addtime"));
				friend.isfriend = c.getInt(c.getColumnIndex("isfriend"));
				friend.pvrpost = c.getInt(c.getColumnIndex("pvrpost"));
				friend.pvspost = c.getInt(c.getColumnIndex("pvspost"));
				friend.pvblock = c.getInt(c.getColumnIndex("pvblock"));
				
				list.add(friend);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen())
				db.close();
			lock.writeLock().unlock();
		}
		return list;
	}
	
	public int saveRecommend(Feed feed) {
		lock.writeLock().lock();
		SQLiteDatabase db = null;
		int ret = -1;
		try {
			db = dbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("uid", feed.uid);
			values.put("type", feed.type);
			values.put("tm", feed.tm);
			values.put("json", feed.json);
			values.put("isnew", feed.isnew);

			// Inserts only when no row has this uid, returning the new row id as an int. If the
			// uid is already present, nothing is written and -1 is returned.
			Cursor c = db.rawQuery("SELECT * FROM t_recommend WHERE uid=?",
					new String[] { feed.uid + "" });
			if (c.getCount() <= 0) {
				ret = (int) db.insert("t_recommend", null, values);
			}
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen())
				db.close();
			lock.writeLock().unlock();
		}
		return ret;
	}
	
	public void markRecommendsRead(int type) {
		lock.writeLock().lock();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			// Sets isnew to 0 on every row of the given type, after which countNewRecommends(type)
			// returns 0 until a new unread row is saved.
			values.put("isnew", 0);
			db.update("t_recommend", values, "type=?", new String[] { type + "" });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen())
				db.close();
			lock.writeLock().unlock();
		}
	}
	
}
