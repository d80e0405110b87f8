/*
 * Stores chat messages in a per-user SQLite database, in the t_chat table, with methods to insert,
 * update, delete, look up and page through messages. Each public method follows the same pattern:
 * take the instance's write lock, open the database through dbHelper, run one statement or query,
 * then close the database and release the lock in finally. Exceptions are printed and swallowed,
 * so callers see a default result instead: an empty object or list, false, or -1. Rows carry two
 * keys: _id, used by deleteById, update and updateStatus, and id, used by getById, exists and
 * history paging.
 */
package com.solrenor.brother.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.model.ChatMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ChatStore {
	
    private DatabaseHelper dbHelper = null;
    /**
     * The lock belongs to this instance, so it only orders calls made through the same ChatStore
     * object; every method, read or write, takes the write side.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();

    public ChatStore(Context ctx) {
    	// The database name comes from the logged-in user's uid, which gives each user a separate
    	// database file.
    	String dbName = "x_" + UserPrefs.getUid(ctx);
    	if (dbName==null || dbName.length()<=0) {
    		throw new RuntimeException("每个登录用户都有一个数据库，所以用uid作为用户的数据库名");
    	}
        dbHelper = new DatabaseHelper(ctx, dbName);
    }
    
    /**
     * 删除
     */
    public void deleteById(int _id) {
        SQLiteDatabase db = null;
        lock.writeLock().lock();
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM t_chat WHERE _id=?", new Object[]{_id});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) db.close();
            lock.writeLock().unlock();
        }
    }
    /**
     * 删除
     */
    public void deleteByChatId(int chattype, int chatid) {
        SQLiteDatabase db = null;
        lock.writeLock().lock();
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM t_chat WHERE chattype=? and chatid=?", new Object[]{""+chattype, ""+chatid});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) db.close();
            lock.writeLock().unlock();
        }
    }
    /**
     * 根据id获取数据
     */
    public ChatMessage getById(int id) {
        SQLiteDatabase db = null;
        lock.writeLock().lock();
        // Created before the query so that an empty result or an exception still returns a
        // non-null object holding the class's default field values.
        ChatMessage obj = new ChatMessage();
        try {
            db = dbHelper.getReadableDatabase();
            Cursor cr = db.rawQuery("SELECT * FROM t_chat WHERE id=?", new String[]{""+id});
            while (cr.moveToNext()) {
            	obj._id = cr.getInt(cr.getColumnIndex("_id"));
                obj.id = cr.getInt(cr.getColumnIndex("id"));
                obj.chattype = cr.getInt(cr.getColumnIndex("chattype"));
                obj.chatid = cr.getInt(cr.getColumnIndex("chatid"));
                obj.objtype = cr.getString(cr.getColumnIndex("objtype"));
                obj.objid = cr.getString(cr.getColumnIndex("objid"));
                obj.userid = cr.getInt(cr.getColumnIndex("userid"));
                obj.nickname = cr.getString(cr.getColumnIndex("nickname"));
                obj.note = cr.getString(cr.getColumnIndex("note"));
                obj.pic = cr.getString(cr.getColumnIndex("pic"));
                obj.befrom = cr.getString(cr.getColumnIndex("befrom"));
                obj.size = cr.getInt(cr.getColumnIndex("size"));
                obj.width = cr.getInt(cr.getColumnIndex("width"));
                obj.height = cr.getInt(cr.getColumnIndex("height"));
                obj.status = cr.getInt(cr.getColumnIndex("status"));
                obj.tm = cr.getInt(cr.getColumnIndex("tm"));
                obj.addtime = cr.getInt(cr.getColumnIndex("addtime"));
                obj.lasttime = cr.getInt(cr.getColumnIndex("lasttime"));
            }
            cr.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) db.close();
            lock.writeLock().unlock();
        }
        return obj;
    }
    /**
     * 获取列表
     * @param before 在这个id前面的，为0时从最新一条开始
     * @param count  取的数量
     */
    public synchronized List<ChatMessage> listHistory(int chattype, int chatid, int before, int count) {
        SQLiteDatabase db = null;
        lock.writeLock().lock();
        ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
        try {
            db = dbHelper.getReadableDatabase();
            // before of 0 means "start from the newest": the highest id is looked up and before
            // becomes that id plus one, so the strict id<? test below still includes the newest
            // message.
            if (before==0) {
            	Cursor cr = db.rawQuery("SELECT id FROM t_chat WHERE chattype=? and chatid=? order by id desc limit 1", new String[]{""+chattype, ""+chatid});
            	if (cr.moveToFirst()) {
            		// Example: if the newest id is 57, before becomes 58; if the conversation has
            		// no rows, before stays 0.
            		before = cr.getInt(cr.getColumnIndex("id")) + 1;
        		}
            }
            
            // Descending order with a limit selects the count messages nearest to before; with
            // before=58 and count=20 this yields ids 57 down to 38.
            Cursor cr = db.rawQuery("SELECT * FROM t_chat WHERE chattype=? and chatid=? and id<? order by id desc limit ?",
            		new String[]{""+chattype, ""+chatid, ""+before, ""+count});
            while (cr.moveToNext()) {
                ChatMessage obj = new ChatMessage();
                obj._id = cr.getInt(cr.getColumnIndex("_id"));
                obj.id = cr.getInt(cr.getColumnIndex("id"));
                obj.chattype = cr.getInt(cr.getColumnIndex("chattype"));
                obj.chatid = cr.getInt(cr.getColumnIndex("chatid"));
                obj.objtype = cr.getString(cr.getColumnIndex("objtype"));
                obj.objid = cr.getString(cr.getColumnIndex("objid"));
                obj.userid = cr.getInt(cr.getColumnIndex("userid"));
                obj.nickname = cr.getString(cr.getColumnIndex("nickname"));
                obj.note = cr.getString(cr.getColumnIndex("note"));
                obj.pic = cr.getString(cr.getColumnIndex("pic"));
                obj.befrom = cr.getString(cr.getColumnIndex("befrom"));
                obj.size = cr.getInt(cr.getColumnIndex("size"));
                obj.width = cr.getInt(cr.getColumnIndex("width"));
                obj.height = cr.getInt(cr.getColumnIndex("height"));
                obj.status = cr.getInt(cr.getColumnIndex("status"));
                obj.tm = cr.getInt(cr.getColumnIndex("tm"));
                obj.addtime = cr.getInt(cr.getColumnIndex("addtime"));
                obj.lasttime = cr.getInt(cr.getColumnIndex("lasttime"));
                list.add(obj);
            }
            // Flips the descending page into ascending order, so 57..38 is returned as 38..57,
            // oldest first.
            Collections.reverse(list);
            cr.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) db.close();
            lock.writeLock().unlock();
        }
        return list;
    }
    
    /**
     * Writes every field, including type, which getById and listHistory do not read back; _id is
     * not supplied, so the database assigns it.
     */
    public synchronized int insert(ChatMessage obj) {
        SQLiteDatabase db = null;
        lock.writeLock().lock();
        int rowid = -1;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues value = new ContentValues();
            value.put("id", obj.id);
            value.put("chattype", obj.chattype);
            value.put("chatid", obj.chatid);
            value.put("objtype", obj.objtype);
            value.put("objid", obj.objid);
            value.put("userid", obj.userid);
            value.put("nickname", obj.nickname);
            value.put("note", obj.note);
            value.put("pic", obj.pic);
            value.put("befrom", obj.befrom);
            value.put("size", obj.size);
            value.put("width", obj.width);
            value.put("height", obj.height);
            value.put("type", obj.type);
            value.put("status", obj.status);
            value.put("tm", obj.tm);
            value.put("addtime", obj.addtime);
            value.put("lasttime", obj.lasttime);
            // SQLiteDatabase.insert returns the new row id, or -1 on failure; the long is narrowed
            // to int, and rowid also stays -1 if an exception is caught.
            rowid = (int) db.insert("t_chat", null, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) db.close();
            lock.writeLock().unlock();
        }
        return rowid;
    }
    /**
     * 判断id是否存在
     */
    public synchronized boolean exists(int id) {
        SQLiteDatabase db = null;
        lock.writeLock().lock();
        boolean isExists = false;
        try {
            db = dbHelper.getReadableDatabase();
            isExists = db.rawQuery("SELECT * FROM t_chat WHERE id=?", new String[]{""+id}).moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) db.close();
            lock.writeLock().unlock();
        }
        return isExists;
    }


    /**
     * Replaces all stored columns of the row with the given _id with the values from obj; the id
     * field inside obj may differ from _id.
     */
    public int update(int _id, ChatMessage obj) {
        SQLiteDatabase db = null;
        lock.writeLock().lock();
        int count = -1;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues value = new ContentValues();
            value.put("id", obj.id);
            value.put("chattype", obj.chattype);
            value.put("chatid", obj.chatid);
            value.put("objtype", obj.objtype);
            value.put("objid", obj.objid);
            value.put("userid", obj.userid);
            value.put("nickname", obj.nickname);
            value.put("note", obj.note);
            value.put("pic", obj.pic);
            value.put("befrom", obj.befrom);
            value.put("size", obj.size);
            value.put("width", obj.width);
            value.put("height", obj.height);
            value.put("type", obj.type);
            value.put("status", obj.status);
            value.put("tm", obj.tm);
            value.put("addtime", obj.addtime);
            value.put("lasttime", obj.lasttime);
            // Returns the number of rows changed: 0 if no row has this _id, and -1 if an exception
            // is caught before the update completes.
            count = db.update("t_chat", value, "_id=?", new String[]{""+_id});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) db.close();
            lock.writeLock().unlock();
        }
        return count;
    }

    /**
     * Changes only the status column of one row, selected by local _id; execSQL reports no row
     * count, so an unknown _id cannot be told apart from success.
     */
    public void updateStatus(int status, int _id) {
        SQLiteDatabase db = null;
        lock.writeLock().lock();
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("UPDATE t_chat SET status=? WHERE _id=?", new Object[]{status, _id});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) db.close();
            lock.writeLock().unlock();
        }
    }

}
