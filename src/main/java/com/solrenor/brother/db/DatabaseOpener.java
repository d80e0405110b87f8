/*
 * Opens golf_game.db in the app's files directory, seeding it from a raw resource. openDatabase
 * copies the bundled file when the target is missing or stamped below version 2, then stamps
 * version 2. The constructor must run before getDatabase, because it sets the static filesDir used
 * to build the path.
 */
package com.solrenor.brother.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solrenor.brother.R;
import com.solrenor.brother.util2.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DatabaseOpener {

	public static String filesDir;

	@SuppressWarnings("unused")
	private SQLiteDatabase database;
	private Context context;

	public DatabaseOpener(Context ctx) {
		context = ctx;
		filesDir = ctx.getFilesDir().getPath();
	}

	/**
	 * 打开已存在的sqlite数据库文件。若数据库不存在或版本低于2，则从raw资源复制后打开
	 * 
	 * @param dbfile
	 *            数据库文件路径
	 * @return 打开的数据库，复制失败时为null
	 */
	private SQLiteDatabase openDatabase(String dbfile) {
		SQLiteDatabase db = null;

		try {
			File file = new File(dbfile);

			if (!file.exists()) {
				copyRawDatabase(dbfile);

				db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
				db.setVersion(2);

				return db;
			} else {
				db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
				Logger.info("golf.db version = " + db.getVersion());
				// A file at version 0 or 1 is closed, deleted and replaced by a fresh copy,
				// discarding its contents. A file at version 2 or higher is returned as it was
				// opened.
				if (db != null && db.getVersion() < 2) {
					db.close();
					db = null;
					file.delete();
					
					copyRawDatabase(dbfile);

					db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
					db.setVersion(2);

					return db;
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// db is still null whenever copyRawDatabase throws, so a failed copy returns null.
		return db;
	}

	private void copyRawDatabase(String destFile) throws IOException {
		// 数据库文件
		InputStream is = context.getResources().openRawResource(R.raw.golf);
		FileOutputStream fos = new FileOutputStream(destFile);
		byte[] buffer = new byte[400000];
		int count = 0;
		// Copies in chunks of up to 400000 bytes until read reports no more data.
		while ((count = is.read(buffer)) > 0) {
			fos.write(buffer, 0, count);
		}
		fos.close();
		is.close();
	}

	public SQLiteDatabase getDatabase() {

		SQLiteDatabase db = openDatabase(filesDir + "/golf_game.db");

		database = db;
		return db;
	}
}
