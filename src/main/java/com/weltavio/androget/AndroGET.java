/*
 * Application subclass whose onCreate stores the running instance in a private static field and
 * then calls init, and which also holds a public list of change-note strings.
 */
package com.weltavio.androget;

import android.app.Application;

public class AndroGET extends Application
{
	public static final String[] CHANGES = new String[] { "Fix reported FTP error/crash issues",
															"Fix redirect issue, file type auto detect ( sort of )",
															"Brand New User Interface",
															"New Download Logic"};

	private static AndroGET instance = null;

	private void init()
	{
	}

	@Override
	public void onCreate()
	{
		super.onCreate();		
		// The instance is assigned after super.onCreate and before init, so init already runs with
		// the field set.
		instance = this;
		init();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	
}
