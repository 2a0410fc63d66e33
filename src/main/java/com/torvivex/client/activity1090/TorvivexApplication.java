package com.torvivex.client.activity1090;

import android.app.Application;

import com.torvivex.client.db.ForumDB;
import com.torvivex.client.manager.FileManager;

/**
 * The application: opens the read-cache database and gives FileManager its context.
 */
public class TorvivexApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs once per process before any activity, so the database is open and FileManager has a
		// context before any screen uses them.
		new ForumDB(this).openDB();
		FileManager.init(this);
	}
}
