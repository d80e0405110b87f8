/*
 * Stores and reads user records in a t_user table of an SQLite database named after the logged-in
 * user's uid, so each account has its own database. Every method takes this instance's write lock,
 * opens a database through DatabaseHelper, runs its SQL and closes the database in finally, so no
 * connection is held between calls. Reads copy each row column by column into a Friend. Exceptions
 * are printed and swallowed, so a failed write is silent and a failed read returns an empty or
 * partly filled list, or a Friend not filled from the database.
 */
package com.solrenor.brother.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.model.Friend;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UserDao {
	/**
	 * Every method takes the write lock, reads included, so calls on one instance never overlap;
	 * the lock belongs to this instance, so two UserDao objects do not block each other.
	 */
	private ReadWriteLock lock = new ReentrantReadWriteLock();
    private DatabaseHelper dbHelper = null;
    private Context mContext = null;
    /**
     * One hour in milliseconds, 60*60*1000 = 3,600,000; upsertUser rewrites an existing row only
     * once its stored updatetime is older than this, unless forced.
     */
    private static final long FRIEND_RLATIONSHIP_OVERDUE_TIME= 60*60*1000;//1小时过期
    public UserDao(Context context)
    {
    	mContext = context;
    	// The uid becomes the database name, e.g. uid 42 gives "42", which keeps each logged-in
    	// account's data in a separate database.
    	String dbName = UserPrefs.getUid(mContext)+"";
    	if(dbName == null || dbName.length() <= 0){
            throw new RuntimeException("每个登录用户都有一个数据库，所以用uid作为用户的数据库名");
	    }
    	dbHelper =new DatabaseHelper(mContext,dbName);
    }
    /**
     * 保存数据
     * @param user
     */
    public synchronized void saveUser(Friend user){
    	// A non-forced upsert: a new user is inserted, but an existing row less than an hour old
    	// is left unchanged.
    	upsertUser(user, false);
    }
    
    // 不存在则插入；已存在时只有过期或force为true才更新
    public synchronized void upsertUser(Friend user, boolean force){
		// The write lock is taken on top of the synchronized monitor, and finally releases it even
		// when the SQL throws.
		lock.writeLock().lock();
		SQLiteDatabase sdb = null;
        try {
            sdb = dbHelper.getWritableDatabase();
            // The lookup uses user.id, but the UPDATE's WHERE and the INSERT's id use
            // user.syncIds(), so the row that is written is keyed by that value.
            Cursor c = sdb.rawQuery("SELECT id,updatetime FROM t_user WHERE id=?", new String[]{user.id+""});
            if (c.moveToFirst()) {
                int _id = c.getInt(c.getColumnIndex("id"));
                long updatetime = c.getLong(c.getColumnIndex("updatetime"));
                // Age is measured from the stored updatetime, and the UPDATE writes
                // user.updatetime, not the current time. Example: with stored updatetime T and now
                // T+1,800,000, the gap is below 3,600,000, so nothing is written unless force is
                // true. At T+3,600,001 the row is rewritten. Rows with id 0 or less are never
                // updated.
                if (_id > 0 && (System.currentTimeMillis()-updatetime>FRIEND_RLATIONSHIP_OVERDUE_TIME||force)) {
                	sdb.execSQL("UPDATE t_user SET " +
            			"nickname=?, " +
            			"markname=?, " +
            			"handicap=?, " +
            			"cover=?, " +
            			"mobile=?, " +
            			"sign=?, " +
            			"favorite=?, " +
            			"rank=?, " +
            			"type=?, " +
            			"status=?, " +
            			"credit=?, " +
            			"experience=?, " +
            			"friendnum=?, " +
            			"follownum=?, " +
            			"fansnum=?, " +
            			"addtime=?, " +
            			"updatetime=?, " +
            			"isfriend=?, " +
            			"pvrpost=?, " +
            			"pvspost=?, " +
            			"pvblock=? " +
            			"WHERE id=?", 
                        new Object[]{user.nickname,user.markname,user.handicap,user.cover,user.mobile,user.sign,user.favorite,user.rank,user.type,user.status,user.credit,user.experience,user.friendnum,user.follownum,user.fansnum,user.addtime,user.updatetime,user.isfriend,user.pvrpost,user.pvspost,user.pvblock,user.syncIds()});
                }
            } else {
            	// When no row has this id, all 22 columns are inserted, and the id value comes
            	// from syncIds().
            	sdb.execSQL("INSERT INTO t_user(" +
        			"id, " +
        			"nickname, " +
        			"markname, " +
        			"handicap, " +
        			"cover, " +
        			"mobile, " +
        			"sign, " +
        			"favorite, " +
        			"rank, " +
        			"type, " +
        			"status, " +
        			"credit, " +
        			"experience, " +
        			"friendnum, " +
        			"follownum, " +
        			"fansnum, " +
        			"addtime, " +
        			"updatetime, " +
        			"isfriend, " +
        			"pvrpost, " +
        			"pvspost, " +
        			"pvblock" +
    				") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 
                    new Object[]{user.syncIds(), user.nickname,user.markname,user.handicap,user.cover,user.mobile,user.sign,user.favorite,user.rank,user.type,user.status,user.credit,user.experience,user.friendnum,user.follownum,user.fansnum,user.addtime,user.updatetime,user.isfriend,user.pvrpost,user.pvspost,user.pvblock});
            }
            if (!c.isClosed()) {
                c.close();
            }
        } catch (Exception ex) {
            // Any failure, such as a null user or an SQL error, is only printed, and the caller
            // cannot tell that the save did nothing.
            ex.printStackTrace();
        } finally {
            if (sdb != null && sdb.isOpen()) {
                sdb.close();
            }
            lock.writeLock().unlock();
        }
	}
    
	/**
	 * 删除数据库中这条记录
	 * @param uid
	 */
    public void deleteUser(int uid){
    	lock.writeLock().lock();
        SQLiteDatabase sdb = null;
        try {
            sdb = dbHelper.getWritableDatabase();
            // Deleting an id that has no row changes nothing and raises no error.
            sdb.execSQL("delete from t_user where id=?", new Object[]{uid});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (sdb != null&&sdb.isOpen()) {
                sdb.close();
            }
            lock.writeLock().unlock();
        }
    }
    
    // 删除更新时间早于 now-keepDays（毫秒）的非好友记录
    public void deleteStaleUsers(long keepDays){
    	lock.writeLock().lock();
        SQLiteDatabase sdb = null;
        try {
            sdb = dbHelper.getWritableDatabase();
            long now = System.currentTimeMillis();
            // Example: keepDays 86,400,000 deletes rows with isfriend 0 whose updatetime is more
            // than a day before now. Rows with any other isfriend value are kept whatever their
            // age.
            sdb.execSQL("delete from t_user where isfriend=? and updatetime<?", new Object[]{0, now-keepDays});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (sdb != null&&sdb.isOpen()) {
                sdb.close();
            }
            lock.writeLock().unlock();
        }
    }
    
    /**
     * Returns every row whose isfriend is not 0, so it includes values other than 1. The list is
     * empty when no row matches or the query fails.
     */
    public ArrayList<Friend> getContacts(){
    	lock.writeLock().lock();
		ArrayList<Friend> ret = new ArrayList<Friend>();
		SQLiteDatabase sdb = null;
        try {
            sdb = dbHelper.getReadableDatabase();
            Cursor c = sdb.rawQuery("select * from t_user WHERE isfriend<>?", new String[]{"0"});
            // fuid holds the id of the last row kept, and a row that repeats it is skipped, so
            // only adjacent duplicates are dropped. Because fuid starts at 0, a first row with id
            // 0 is skipped as well.
            int fuid = 0;
            while (c.moveToNext()) {
            	Friend user = new Friend();
            	
            	user.id = c.getInt(c.getColumnIndex("id"));
            	if(user.id == fuid){
            		continue;               		
            	}
            	fuid = user.id;
            	user.nickname = c.getString(c.getColumnIndex("nickname"));
            	user.markname = c.getString(c.getColumnIndex("markname"));
            	user.handicap = c.getString(c.getColumnIndex("handicap"));
            	user.cover = c.getString(c.getColumnIndex("cover"));
            	user.mobile = c.getString(c.getColumnIndex("mobile"));
            	user.sign = c.getString(c.getColumnIndex("sign"));
            	user.favorite = c.getString(c.getColumnIndex("favorite"));
            	user.rank = c.getInt(c.getColumnIndex("rank"));
            	user.type = c.getInt(c.getColumnIndex("type"));
            	user.status = c.getInt(c.getColumnIndex("status"));
            	user.credit = c.getInt(c.getColumnIndex("credit"));
            	user.experience = c.getInt(c.getColumnIndex("experience"));
            	user.friendnum = c.getInt(c.getColumnIndex("friendnum"));
            	user.follownum = c.getInt(c.getColumnIndex("follownum"));
            	user.fansnum = c.getInt(c.getColumnIndex("fansnum"));
            	user.addtime = c.getString(c.getColumnIndex("addtime"));
            	user.updatetime = c.getLong(c.getColumnIndex("updatetime"));
            	user.isfriend = c.getInt(c.getColumnIndex("isfriend"));
            	user.pvrpost = c.getInt(c.getColumnIndex("pvrpost"));
            	user.pvspost = c.getInt(c.getColumnIndex("pvspost"));
            	user.pvblock = c.getInt(c.getColumnIndex("pvblock"));
            	ret.add(user);
            }
            if (!c.isClosed()) {
                c.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (sdb != null && sdb.isOpen()) {
                sdb.close();
            }
            lock.writeLock().unlock();
        }
		// If an exception stops the loop partway, ret still holds the rows mapped before it.
		return ret;
	}
    /**
     * Always returns a new Friend, never null; when uid has no row or the query fails, its fields
     * keep whatever Friend starts with, so callers must check a field such as id.
     */
    public synchronized Friend getUser(int uid){
    	lock.writeLock().lock();
    	SQLiteDatabase sdb = null;
    	Friend user = new Friend();
        try {
            sdb = dbHelper.getReadableDatabase();
            Cursor c = sdb.rawQuery("select * from t_user WHERE id=?", new String[]{uid+""});
            // Only the first matching row is read.
            if (c.moveToFirst()) {
            	user.id = c.getInt(c.getColumnIndex("id"));
            	user.nickname = c.getString(c.getColumnIndex("nickname"));
            	user.markname = c.getString(c.getColumnIndex("markname"));
            	user.handicap = c.getString(c.getColumnIndex("handicap"));
            	user.cover = c.getString(c.getColumnIndex("cover"));
            	user.mobile = c.getString(c.getColumnIndex("mobile"));
            	user.sign = c.getString(c.getColumnIndex("sign"));
            	user.favorite = c.getString(c.getColumnIndex("favorite"));
            	user.rank = c.getInt(c.getColumnIndex("rank"));
            	user.type = c.getInt(c.getColumnIndex("type"));
            	user.status = c.getInt(c.getColumnIndex("status"));
            	user.credit = c.getInt(c.getColumnIndex("credit"));
            	user.experience = c.getInt(c.getColumnIndex("experience"));
            	user.friendnum = c.getInt(c.getColumnIndex("friendnum"));
            	user.follownum = c.getInt(c.getColumnIndex("follownum"));
            	user.fansnum = c.getInt(c.getColumnIndex("fansnum"));
            	user.addtime = c.getString(c.getColumnIndex("addtime"));
            	user.updatetime = c.getLong(c.getColumnIndex("updatetime"));
            	user.isfriend = c.getInt(c.getColumnIndex("isfriend"));
            	user.pvrpost = c.getInt(c.getColumnIndex("pvrpost"));
            	user.pvspost = c.getInt(c.getColumnIndex("pvspost"));
            	user.pvblock = c.getInt(c.getColumnIndex("pvblock"));
            }
            if (!c.isClosed()) {
                c.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (sdb != null && sdb.isOpen()) {
                sdb.close();
            }
            lock.writeLock().unlock();
        }
		return user;
	}
    
    /**
     * isfriend为1的记录，不含当前登录用户
     * @return
     */
    public ArrayList<Friend> getFriends(){
    	lock.writeLock().lock();
		ArrayList<Friend> ret = new ArrayList<Friend>();
		SQLiteDatabase sdb = null;
        try {
            sdb = dbHelper.getReadableDatabase();

            // Only isfriend equal to 1 qualifies here, which is narrower than getContacts, where
            // any nonzero value counts.
            Cursor c = sdb.rawQuery("select * from t_user WHERE isfriend=?", new String[]{"1"});
            int fuid = 0;
            while (c.moveToNext()) {
            	Friend user = new Friend();
            	
            	user.id = c.getInt(c.getColumnIndex("id"));
            	// Skips adjacent duplicate ids the same way getContacts does.
            	if(user.id == fuid){
            		continue;               		
            	}
            	// The current uid is read from UserPrefs again for each row. Skipping that row
            	// leaves fuid at the last kept id, so the duplicate check still compares against
            	// the last kept row.
            	if(user.id == UserPrefs.getUid(mContext)){
            		continue;
            	}
            	fuid = user.id;
            	user.nickname = c.getString(c.getColumnIndex("nickname"));
            	user.markname = c.getString(c.getColumnIndex("markname"));
            	user.handicap = c.getString(c.getColumnIndex("handicap"));
            	user.cover = c.getString(c.getColumnIndex("cover"));
            	user.mobile = c.getString(c.getColumnIndex("mobile"));
            	user.sign = c.getString(c.getColumnIndex("sign"));
            	user.favorite = c.getString(c.getColumnIndex("favorite"));
            	user.rank = c.getInt(c.getColumnIndex("rank"));
            	user.type = c.getInt(c.getColumnIndex("type"));
            	user.status = c.getInt(c.getColumnIndex("status"));
            	user.credit = c.getInt(c.getColumnIndex("credit"));
            	user.experience = c.getInt(c.getColumnIndex("experience"));
            	user.friendnum = c.getInt(c.getColumnIndex("friendnum"));
            	user.follownum = c.getInt(c.getColumnIndex("follownum"));
            	user.fansnum = c.getInt(c.getColumnIndex("fansnum"));
            	user.addtime = c.getString(c.getColumnIndex("addtime"));
            	user.updatetime = c.getLong(c.getColumnIndex("updatetime"));
            	user.isfriend = c.getInt(c.getColumnIndex("isfriend"));
            	user.pvrpost = c.getInt(c.getColumnIndex("pvrpost"));
            	user.pvspost = c.getInt(c.getColumnIndex("pvspost"));
            	user.pvblock = c.getInt(c.getColumnIndex("pvblock"));
            	ret.add(user);
            }
            if (!c.isClosed()) {
                c.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (sdb != null && sdb.isOpen()) {
                sdb.close();
            }
            lock.writeLock().unlock();
        }
		return ret;
	}
    
    /**
     * 
     * @param status isfriend的新值
     * @param uid
     */
    public void setFriendStatus(int status, int uid){
    	lock.writeLock().lock();
        SQLiteDatabase sdb = null;
        try {
            sdb = dbHelper.getWritableDatabase();
            // Only an existing row is changed, and a uid with no row leaves the table as it was.
            // Setting 0 removes the row from getContacts and lets deleteStaleUsers delete it;
            // setting 1 puts it in getFriends.
            sdb.execSQL("UPDATE t_user SET isfriend=? WHERE id=?", new Object[]{status, uid});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (sdb != null&&sdb.isOpen()) {
            	sdb.close();
            }
            lock.writeLock().unlock();
        }
    }
}
