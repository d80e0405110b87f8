/*
 * Loads and saves golf data in two SQLite databases: a shared one, reached through DatabaseOpener,
 * holds courses, courts and holes, and a per-user one, built by DatabaseHelper from the user id,
 * holds games and per-hole scores. Every public method follows the same path: take this instance's
 * lock, open the database, run one query or change, copy columns to or from model objects, then
 * close the database and release the lock in finally. Shared data links course to courts by
 * courseid and court to holes by courtid, while user scores are matched on user, hole and court
 * number. Database errors are printed instead of thrown, so callers get an empty list, null, a
 * blank record or -1.
 */
package com.solrenor.brother.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.match.ScoreRecord;
import com.solrenor.brother.model.CourtInfo;
import com.solrenor.brother.model.Course;
import com.solrenor.brother.model.HoleInfo;
import com.solrenor.brother.model.LocalGame;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * One instance is bound to the user who is signed in when it is built; a later change of user in
 * UserPrefs needs a new instance to reach the new per-user database.
 */
public class GolfDataStore {

	/**
	 * Opens the per-user database that stores games and scores; it is set once in the constructor
	 * and never replaced.
	 */
	private DatabaseHelper userDbHelper;
	/**
	 * Gives access to the shared course, court and hole tables; getDatabase is called anew for
	 * each read, and the result is closed afterwards.
	 */
	private DatabaseOpener databaseOpener;
	/**
	 * Held from construction; in the code here, only the constructor reads it.
	 */
	private Context context;
	/**
	 * Guards this instance only: reads of the shared database may run together, while writes and
	 * reads of the per-user database run alone. Another GolfDataStore holds its own lock, so it is
	 * not kept out.
	 */
	private ReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Throws a RuntimeException instead of building a store when the user id string is empty, so
	 * every method can use userDbHelper without a null check.
	 */
	public GolfDataStore(Context context) {
		this.context = context;
		this.databaseOpener = new DatabaseOpener(context);
		// Appending an empty string turns the id into a String whatever type UserPrefs returns;
		// that string becomes the per-user database name handed to DatabaseHelper.
		String uid = UserPrefs.getUid(this.context) + "";
		if (uid != null && uid.length() > 0) {
			this.userDbHelper = new DatabaseHelper(this.context, uid);
		} else {
			throw new RuntimeException("每个登录用户都有一个数据库，所以用uid作为用户的数据库名");
		}
	}

	/**
	 * Treats start as a 1-based page number and limit as the page size; for example, start 3 with
	 * limit 20 binds offset 40, which returns rows 41 to 60 of the courses in province or area
	 * pid.
	 */
	public ArrayList<Course> getCoursePage(int pid, int start, int limit) {
		lock.readLock().lock();
		ArrayList<Course> list = new ArrayList<Course>();
		SQLiteDatabase db = null;
		try {
			db = databaseOpener.getDatabase();
			// SQLite's LIMIT a,b form takes the offset first and the row count second, which is
			// why (start - 1) * limit comes before limit in the arguments.
			Cursor cursor = db.rawQuery(
					"SELECT * FROM t_course WHERE pid=? LIMIT ?,?",
					new String[] { "" + pid, "" + (start - 1) * limit, "" + limit });
			while (cursor.moveToNext()) {
				Course course = new Course();
				course.courseid = "" + cursor.getInt(cursor.getColumnIndex("courseid"));
				course.pid = "" + cursor.getInt(cursor.getColumnIndex("pid"));
				course.name = cursor.getString(cursor.getColumnIndex("name"));
				course.tnum = "" + cursor.getInt(cursor.getColumnIndex("tnum"));
				// Numeric columns are turned into text for the Course fields, so latitude and
				// longitude reach callers as decimal strings.
				course.lat = "" + cursor.getDouble(cursor.getColumnIndex("lat"));
				course.lgt = "" + cursor.getDouble(cursor.getColumnIndex("lgt"));
				course.tland_list = cursor.getString(cursor.getColumnIndex("tland_list"));
				list.add(course);
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally means every call opens the shared database again; callers should
			// not keep this handle.
			if (db != null && db.isOpen()) {
				db.close();
			}
			lock.readLock().unlock();
		}
		return list;
	}

	/**
	 * Returns null both when no course has this id and when the query fails.
	 */
	public Course getCourse(int courseid) {
		lock.readLock().lock();
		Course course = null;
		SQLiteDatabase db = null;
		try {
			db = databaseOpener.getDatabase();
			Cursor cursor = db.rawQuery(
					"SELECT * FROM t_course WHERE courseid=?",
					new String[] { "" + courseid });
			if (cursor.moveToFirst()) {
				course = new Course();
				course.courseid = "" + cursor.getInt(cursor.getColumnIndex("courseid"));
				course.pid = "" + cursor.getInt(cursor.getColumnIndex("pid"));
				course.name = cursor.getString(cursor.getColumnIndex("name"));
				course.tnum = "" + cursor.getInt(cursor.getColumnIndex("tnum"));
				course.lat = "" + cursor.getDouble(cursor.getColumnIndex("lat"));
				course.lgt = "" + cursor.getDouble(cursor.getColumnIndex("lgt"));
				course.tland_list = cursor.getString(cursor.getColumnIndex("tland_list"));
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
			lock.readLock().unlock();
		}
		return course;
	}

	/**
	 * Lists the courts of one course; an unknown course id gives an empty list.
	 */
	public ArrayList<CourtInfo> getCourts(int courseid) {
		lock.readLock().lock();
		ArrayList<CourtInfo> list = new ArrayList<CourtInfo>();
		SQLiteDatabase db = null;
		try {
			db = databaseOpener.getDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM t_court WHERE courseid=?",
					new String[] { "" + courseid });
			while (cursor.moveToNext()) {
				CourtInfo court = new CourtInfo();
				court.courtid = "" + cursor.getInt(cursor.getColumnIndex("courtid"));
				// Concatenating with an empty string turns a null name into the text "null"
				// instead of leaving the field null.
				court.courtname = "" + cursor.getString(cursor.getColumnIndex("courtname"));
				list.add(court);
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
			lock.readLock().unlock();
		}
		return list;
	}

	/**
	 * Lists every hole of one court with its par and the five colour columns as raw integers;
	 * unlike Course, these fields keep their numeric types.
	 */
	public ArrayList<HoleInfo> getHoles(int courtid) {
		lock.readLock().lock();
		ArrayList<HoleInfo> list = new ArrayList<HoleInfo>();
		SQLiteDatabase db = null;
		try {
			db = databaseOpener.getDatabase();
			Cursor cursor = db.rawQuery(
					"SELECT * FROM t_hole WHERE courtid=?", new String[] { "" + courtid });
			while (cursor.moveToNext()) {
				HoleInfo hole = new HoleInfo();
				hole.courseid = cursor.getInt(cursor.getColumnIndex("courseid"));
				hole.courtid = cursor.getInt(cursor.getColumnIndex("courtid"));
				hole.holeid = cursor.getInt(cursor.getColumnIndex("holeid"));
				hole.holename = cursor.getString(cursor.getColumnIndex("holename"));
				hole.par = cursor.getInt(cursor.getColumnIndex("par"));
				hole.black = cursor.getInt(cursor.getColumnIndex("black"));
				hole.gold = cursor.getInt(cursor.getColumnIndex("gold"));
				hole.blue = cursor.getInt(cursor.getColumnIndex("blue"));
				hole.white = cursor.getInt(cursor.getColumnIndex("white"));
				hole.red = cursor.getInt(cursor.getColumnIndex("red"));
				list.add(hole);
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
			lock.readLock().unlock();
		}
		return list;
	}

	/**
	 * Looks a game up by its local row key _id, not by gameid; returns null when there is no match
	 * or the read fails.
	 */
	public LocalGame getGame(int _id) {
		// The write lock is taken even though this method only reads, so a game read never
		// overlaps a save or delete made through this instance.
		lock.writeLock().lock();
		LocalGame game = null;
		SQLiteDatabase db = null;
		try {
			db = userDbHelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(
					"SELECT * FROM t_game WHERE _id=?", new String[] { "" + _id });
			if (cursor.moveToFirst()) {
				game = new LocalGame();
				game._id = cursor.getInt(cursor.getColumnIndex("_id"));
				game.id = cursor.getInt(cursor.getColumnIndex("id"));
				game.gameid = cursor.getInt(cursor.getColumnIndex("gameid"));
				game.gametype = cursor.getInt(cursor.getColumnIndex("gametype"));// 比赛类型
				game.offline_gameid = cursor.getString(cursor.getColumnIndex("offline_gameid"));// 离线比赛的ID
				game.courseid = cursor.getInt(cursor.getColumnIndex("courseid"));// 球场ID
				game.court_info = cursor
						.getString(cursor.getColumnIndex("court_info"));// 场地信息
				game.course_name = cursor.getString(cursor
						.getColumnIndex("course_name"));// 球场名称
				game.name = cursor.getString(cursor.getColumnIndex("name"));// 比赛名称
				game.teamid = cursor.getInt(cursor.getColumnIndex("teamid"));// 球队ID
				game.teamname = cursor.getString(cursor
						.getColumnIndex("teamname"));// 球队名称
				game.pre_starttime = cursor.getLong(cursor
						.getColumnIndex("pre_starttime"));
				game.starttime = cursor.getLong(cursor
						.getColumnIndex("starttime"));// 比赛开始时间
				game.apply_stoptime = cursor.getLong(cursor
						.getColumnIndex("apply_stoptime"));// 报名截止时间
				game.attenders = cursor
						.getString(cursor.getColumnIndex("attenders"));// 参赛者列表
				game.attenders_name = cursor.getString(cursor
						.getColumnIndex("attenders_name"));// 参赛者姓名列表
				game.attender_tland = cursor.getString(cursor
						.getColumnIndex("attender_tland"));// 参赛者tland列表
				game.privacy = cursor.getInt(cursor.getColumnIndex("privacy"));// 比赛公开级别
				game.gamerule = cursor.getInt(cursor.getColumnIndex("gamerule"));// 比赛规则
				game.cost = cursor.getString(cursor.getColumnIndex("cost"));// 参赛费用
				game.remark = cursor.getString(cursor.getColumnIndex("remark"));// 备注
				game.game_paly_info = cursor.getString(cursor
						.getColumnIndex("game_paly_info"));
				game.slatitude = cursor
						.getDouble(cursor.getColumnIndex("slatitude"));// 球场纬度
				game.slongitude = cursor.getDouble(cursor
						.getColumnIndex("slongitude"));// 球场经度
				game.timestamp = cursor
						.getLong(cursor.getColumnIndex("timestamp"));// 时间戳

				// reserved1 列用于存放 gamename
				game.gamename = cursor.getString(cursor.getColumnIndex("reserved1"));
				game.reserved2 = cursor.getString(cursor.getColumnIndex("reserved2"));
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
			lock.writeLock().unlock();
		}
		return game;
	}

	/**
	 * Returns every stored game with the latest planned start time first, because the query sorts
	 * on pre_starttime descending.
	 */
	public ArrayList<LocalGame> getAllGames() {
		lock.writeLock().lock();
		ArrayList<LocalGame> list = new ArrayList<LocalGame>();
		SQLiteDatabase db = null;
		try {
			db = userDbHelper.getWritableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM t_game order by pre_starttime desc", new String[] {});
			while (cursor.moveToNext()) {
				LocalGame game = new LocalGame();
				game._id = cursor.getInt(cursor.getColumnIndex("_id"));
				game.id = cursor.getInt(cursor.getColumnIndex("id"));
				game.gameid = cursor.getInt(cursor.getColumnIndex("gameid"));
				game.gametype = cursor.getInt(cursor.getColumnIndex("gametype"));// 比赛类型
				game.offline_gameid = cursor.getString(cursor.getColumnIndex("offline_gameid"));// 离线比赛的ID
				game.courseid = cursor.getInt(cursor.getColumnIndex("courseid"));// 球场ID
				game.court_info = cursor.getString(cursor.getColumnIndex("court_info"));// 场地信息
				game.course_name = cursor.getString(cursor.getColumnIndex("course_name"));// 球场名称
				game.name = cursor.getString(cursor.getColumnIndex("name"));// 比赛名称
				game.teamid = cursor.getInt(cursor.getColumnIndex("teamid"));// 球队ID
				game.teamname = cursor.getString(cursor.getColumnIndex("teamname"));// 球队名称
				game.pre_starttime = cursor.getLong(cursor.getColumnIndex("pre_starttime"));
				game.starttime = cursor.getLong(cursor.getColumnIndex("starttime"));// 比赛开始时间
				game.apply_stoptime = cursor.getLong(cursor.getColumnIndex("apply_stoptime"));// 报名截止时间
				game.attenders = cursor.getString(cursor.getColumnIndex("attenders"));// 参赛者列表
				game.attenders_name = cursor.getString(cursor.getColumnIndex("attenders_name"));// 参赛者姓名列表
				game.attender_tland = cursor.getString(cursor.getColumnIndex("attender_tland"));// 参赛者tland列表
				game.privacy = cursor.getInt(cursor.getColumnIndex("privacy"));// 比赛公开级别
				game.gamerule = cursor.getInt(cursor.getColumnIndex("gamerule"));// 比赛规则
				game.cost = cursor.getString(cursor.getColumnIndex("cost"));// 参赛费用
				game.remark = cursor.getString(cursor.getColumnIndex("remark"));// 备注
				game.game_paly_info = cursor.getString(cursor.getColumnIndex("game_paly_info"));
				game.slatitude = cursor.getDouble(cursor.getColumnIndex("slatitude"));// 球场纬度
				game.slongitude = cursor.getDouble(cursor.getColumnIndex("slongitude"));// 球场经度
				game.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));// 时间戳

				// reserved1 列用于存放 gamename
				game.gamename = cursor.getString(cursor.getColumnIndex("reserved1"));
				game.reserved2 = cursor.getString(cursor.getColumnIndex("reserved2"));

				list.add(game);
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
			lock.writeLock().unlock();
		}
		return list;
	}

	/**
	 * Copies every LocalGame field except _id, so the database assigns the row key, and the new
	 * key is returned as an int.
	 */
	public int insertGame(LocalGame game) {
		lock.writeLock().lock();
		SQLiteDatabase db = null;
		try {
			db = userDbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("id", game.id);
			values.put("gameid", game.gameid);
			values.put("gametype", game.gametype);
			values.put("offline_gameid", game.offline_gameid);
			values.put("courseid", game.courseid);
			values.put("court_info", game.court_info);
			values.put("course_name", game.course_name);
			values.put("name", game.name);
			values.put("teamid", game.teamid);
			values.put("teamname", game.teamname);
			values.put("pre_starttime", game.pre_starttime);
			values.put("starttime", game.starttime);
			values.put("apply_stoptime", game.apply_stoptime);
			values.put("attenders", game.attenders);
			values.put("attenders_name", game.attenders_name);
			values.put("attender_tland", game.attender_tland);
			values.put("privacy", game.privacy);
			values.put("gamerule", game.gamerule);
			values.put("cost", game.cost);
			values.put("remark", game.remark);
			values.put("game_paly_info", game.game_paly_info);
			values.put("slatitude", game.slatitude);
			values.put("slongitude", game.slongitude);
			values.put("timestamp", game.timestamp);
			// The gamename field is stored in the reserved1 column; getGame and getAllGames read
			// it back from there, so all three must change together.
			values.put("reserved1", game.gamename);
			values.put("reserved2", game.reserved2);
			// The insert finishes before finally closes the database; the returned value is the
			// row id from SQLiteDatabase.insert, which reports failure as -1.
			return (int) db.insert("t_game", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
			lock.writeLock().unlock();
		}
		return -1;
	}

	/**
	 * Updates the row matching the same hole, user and court number, or inserts one if there is
	 * none; gameid and groupid are not part of that match.
	 */
	public int saveScore(ScoreRecord score) {
		lock.writeLock().lock();
		SQLiteDatabase db = null;
		int result = -1;
		try {
			db = userDbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("id", score.id);
			values.put("penalty", score.penalty);
			values.put("holeid", score.holeid);
			values.put("courtno", score.courtno);
			values.put("userid", score.userid);
			values.put("gross", score.gross);
			values.put("gameid", score.gameid);
			values.put("groupid", score.groupid);
			values.put("push", score.push);
			values.put("sandball", score.sandball);
			values.put("direction", score.direction);
			values.put("updated", score.updated);
			// This cursor serves only to count matches; its rows are never read.
			Cursor cursor = db.rawQuery("SELECT * FROM t_score WHERE holeid=? AND userid=? AND courtno=?", new String[] { "" + score.holeid, "" + score.userid, "" + score.courtno });
			// The result means different things in each case: an update returns the number of
			// changed rows, such as 1, but an insert returns the new row id, such as 57, so
			// callers can only treat -1 as failure.
			result = cursor.getCount() > 0 ? db.update("t_score", values, "holeid=? AND userid=? AND courtno=?",
					new String[] { "" + score.holeid, "" + score.userid, "" + score.courtno }) : (int) db.insert("t_score", null, values);
			cursor.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
			lock.writeLock().unlock();
		}
		return result;
	}

	/**
	 * Always returns a ScoreRecord; when nothing matches or the read fails, its fields keep their
	 * defaults instead of being null, so callers cannot use null to detect a missing score.
	 */
	public ScoreRecord getScore(String userid, String holeid, String courtno) {
		lock.writeLock().lock();
		ScoreRecord record = new ScoreRecord();
		SQLiteDatabase db = null;
		try {
			db = userDbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(
					"SELECT * FROM t_score WHERE userid=? AND holeid=? AND courtno=?",
					new String[] { userid, holeid, courtno });
			if (cursor.moveToFirst()) {
				record._id = cursor.getInt(cursor.getColumnIndex("_id"));
				record.id = cursor.getInt(cursor.getColumnIndex("id"));
				record.gameid = cursor.getInt(cursor.getColumnIndex("gameid")) + "";
				record.groupid = cursor.getInt(cursor.getColumnIndex("groupid")) + "";
				record.direction = cursor.getString(cursor.getColumnIndex("direction"));
				record.gross = cursor.getInt(cursor.getColumnIndex("gross"));
				record.holeid = cursor.getInt(cursor.getColumnIndex("holeid"));
				record.courtno = cursor.getInt(cursor.getColumnIndex("courtno"));
				record.penalty = cursor.getInt(cursor.getColumnIndex("penalty"));
				record.push = cursor.getInt(cursor.getColumnIndex("push"));
				record.sandball = cursor.getInt(cursor.getColumnIndex("sandball"));
				record.updated = cursor.getInt(cursor.getColumnIndex("updated"));
				record.userid = cursor.getInt(cursor.getColumnIndex("userid"));
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
			lock.writeLock().unlock();
		}
		return record;
	}

	/**
	 * With onlyUpdated true, only rows whose updated column equals 0 are returned; with false,
	 * every score of the game and group is returned.
	 */
	public ArrayList<ScoreRecord> getScores(String gameid, String groupid, boolean onlyUpdated) {
		lock.writeLock().lock();
		ArrayList<ScoreRecord> list = new ArrayList<ScoreRecord>();
		SQLiteDatabase db = null;
		try {
			db = userDbHelper.getReadableDatabase();
			Cursor cursor = null;
			// The two branches differ only in the extra updated=? condition, which is bound to the
			// text 0.
			if (onlyUpdated) {
				cursor = db.rawQuery(
						"SELECT * FROM t_score WHERE gameid=? AND groupid=? AND updated=?",
						new String[] { gameid + "", groupid + "", "0" });
			} else {
				cursor = db.rawQuery(
						"SELECT * FROM t_score WHERE gameid=? AND groupid=?",
						new String[] { gameid + "", groupid + "" });
			}
			while (cursor.moveToNext()) {
				ScoreRecord record = new ScoreRecord();
				record._id = cursor.getInt(cursor.getColumnIndex("_id"));
				record.id = cursor.getInt(cursor.getColumnIndex("id"));
				record.gameid = cursor.getInt(cursor.getColumnIndex("gameid")) + "";
				record.groupid = cursor.getInt(cursor.getColumnIndex("groupid")) + "";
				record.direction = cursor.getString(cursor.getColumnIndex("direction"));
				record.gross = cursor.getInt(cursor.getColumnIndex("gross"));
				record.holeid = cursor.getInt(cursor.getColumnIndex("holeid"));
				record.courtno = cursor.getInt(cursor.getColumnIndex("courtno"));
				record.penalty = cursor.getInt(cursor.getColumnIndex("penalty"));
				record.push = cursor.getInt(cursor.getColumnIndex("push"));
				record.sandball = cursor.getInt(cursor.getColumnIndex("sandball"));
				record.updated = cursor.getInt(cursor.getColumnIndex("updated"));
				record.userid = cursor.getInt(cursor.getColumnIndex("userid"));
				list.add(record);
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
			lock.writeLock().unlock();
		}
		return list;
	}

	/**
	 * Returns the number of deleted rows: 0 when no game has this _id, and -1 only if an exception
	 * is thrown.
	 */
	public int deleteGame(int _id) {
		lock.writeLock().lock();
		SQLiteDatabase db = null;
		try {
			db = userDbHelper.getWritableDatabase();
			return db.delete("t_game", "_id=?", new String[] { _id + "" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
			lock.writeLock().unlock();
		}
		return -1;
	}

	/**
	 * The arguments must be passed in the order userid, holeid, courtno to line up with the
	 * placeholders.
	 */
	public int deleteScore(String userid, String holeid, String courtno) {
		lock.writeLock().lock();
		SQLiteDatabase db = null;
		try {
			db = userDbHelper.getWritableDatabase();
			return db.delete("t_score", "userid=? AND holeid=? AND courtno=?",
					new String[] { userid, holeid, courtno });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
			lock.writeLock().unlock();
		}
		return -1;
	}

	/**
	 * Removes every score of one group in one game in a single statement and returns how many rows
	 * were deleted.
	 */
	public int deleteScoresByGroup(String gameid, String groupid) {
		lock.writeLock().lock();
		SQLiteDatabase db = null;
		try {
			db = userDbHelper.getWritableDatabase();
			return db.delete("t_score", "gameid=? AND groupid=?", new String[] { gameid + "", groupid + "" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
			lock.writeLock().unlock();
		}
		return -1;
	}
}
