/*
 * Settings screen built from the preferences XML, with one checkbox added at run time for each
 * extension that ExtensionMaster reports. Each checkbox is stored under the extension's display
 * name and depends on "extEnabled". The Save menu item rebuilds the DownloadManager's AppSettings
 * from the stored values, applies them, asks the service to update its notification watcher, and
 * then closes the screen.
 */
package com.weltavio.androget.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.weltavio.androget.AndroGETService;
import com.weltavio.androget.extension.ExtensionMaster;
import com.weltavio.androget.model.DownloadManager;
import com.weltavio.gandrogetpro.R;

import app.core.ServiceConnector;
import app.core.AppSettings;
import app.core.LicenseManager;
import app.core.Tracker;

import java.security.InvalidKeyException;
import java.util.ArrayList;

public class Preferences extends SherlockPreferenceActivity
{
	DownloadManager downloadManager;
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
						
		// Only the DownloadManager's settings field is replaced on save; the manager object itself
		// is shared.
		downloadManager = DownloadManager.getInstance();
	    getSupportActionBar().setTitle(R.string.settings);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    // These five entries are enabled in code, whatever their state in the XML.
	    this.getPreferenceScreen().findPreference("ptr").setEnabled(true);
	    this.getPreferenceScreen().findPreference("scr").setEnabled(true);
	    this.getPreferenceScreen().findPreference("rt").setEnabled(true);
	    this.getPreferenceScreen().findPreference("iobuf").setEnabled(true);
	    this.getPreferenceScreen().findPreference("io").setEnabled(true);
	    
	    loadExtensionPreferences();
	}

	private void loadExtensionPreferences()
	{
		SharedPreferences sfp = PreferenceManager.getDefaultSharedPreferences(this);

		PreferenceCategory cat = (PreferenceCategory) this.getPreferenceScreen().findPreference("ptr");
		ArrayList<ServiceConnector> extensions = ExtensionMaster.getExtensions();
		for (ServiceConnector item : extensions)
		{
			try
			{
				CheckBoxPreference extension = new CheckBoxPreference(this);
				extension.setKey(item.displayName);
				// Extensions are on unless a false value was stored; two extensions with the same
				// display name share one stored value.
				extension.setChecked(sfp.getBoolean(item.displayName, true));
				extension.setTitle(item.displayName);
				extension.setSummary(item.description);			
				cat.addPreference(extension);
				// The checkbox is greyed out whenever "extEnabled" is off.
				extension.setDependency("extEnabled");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// The count subtracts the one preference the category already holds besides the
		// extensions. Example: with three extensions added the category holds four entries, and
		// the title ends in "( 3 )".
		cat.setTitle(this.getResources().getString(R.string.extentions) + " ( " + String.valueOf(cat.getPreferenceCount() - 1) + " )");
		
		try
		{
			LicenseManager l = new LicenseManager(this);
			// An InvalidKeyException from the license check is ignored, and the screen still
			// opens.
			l.check();
		}
		catch (InvalidKeyException e) { }
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuItem item = menu.add(R.string.save);
		item.setIcon(R.drawable.accept);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			break;
		default:
			try
			{
				// The Save item was added without an id, so it is recognized by its title.
				if (item.getTitle().equals(this.getResources().getString(R.string.save)))
				{
					try
					{
						this.downloadManager.settings = new AppSettings(this);
						this.downloadManager.applySettings();						
						// If the service is not running, getInstance() returns null; the resulting
						// exception is swallowed and the settings applied above stay in effect.
						AndroGETService.getInstance().updateWatcher();
					}
					catch( Exception e )
					{
						//ignore exception
					}
					finally
					{
						// Because this is in finally, the toast shows and the screen closes even
						// when a save step failed.
						Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			}
			catch (Exception e)
			{
				
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		Tracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Tracker.getInstance().activityStop(this);
	}

}
