/*
 * Builds a DatabaseHelper for the logged-in user's uid-named database, throwing if that name comes
 * out empty, and keeps no reference to it.
 */
package com.solrenor.brother.db;

import android.content.Context;

import com.solrenor.brother.UserPrefs;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UserDbSetup {
    public UserDbSetup(Context context)
    {
    	new ReentrantReadWriteLock();
    	String dbName = UserPrefs.getUid(context)+"";
    	if(dbName == null || dbName.length() <= 0){
            throw new RuntimeException("每个登录用户都有一个数据库，所以用uid作为用户的数据库名");
        }
    	new DatabaseHelper(context,dbName);
    }
}
