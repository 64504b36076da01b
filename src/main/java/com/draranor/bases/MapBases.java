package com.draranor.bases;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.redfoundry.viz.LoadView;
import com.redfoundry.viz.cache.TextCache;
import com.redfoundry.viz.interfaces.RFActivityInterface;

/**
 * FragmentActivity that EngineBases passes as the map engine. Its setup is gated by the static
 * first flag rather than LoadView.isEmpty(). onStart, onDestroy and onActivityResult are not
 * overridden, so LoadView is not told of them here.
 */
public class MapBases extends FragmentActivity implements RFActivityInterface {

	public final String APP_XML_FILE = "RFAppConfig.xml";
	
	String APP_XML_ROOT = "";

	String APP_CODE = "4CEA-1CFB2";

	public boolean fClearCache = false;

	public final String TAG = "MapBases";

	//cleared once the cache has been cleared, so it is not cleared again on every create
	static boolean first = true;
	
	public LoadView mLoadView;


	@Override
	public LoadView getLoadView() {
		return mLoadView;
	}

	@Override
	public void onBackPressed() {
		mLoadView.onBackPressed(this);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mLoadView.onRestoreInstanceState(this, savedInstanceState);
	}

	//of note: this is called before onPause, but after onCreate
	@Override
	public void onUserLeaveHint() {
		mLoadView.onUserLeaveHint(this);
	}
	
	//===========================================================================
	// Standard Android methods
	// These delegate to global methods to do the work
	//===========================================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//if first time through, need to set the cache & app code
		if (first) {
			// first becomes false only inside this branch. While fClearCache is false, the app
			// code is set again on every create.
			if (fClearCache) {
				//***** max cache size is 5mb *****
				final int CACHE_REMOVE = 5242880;
				TextCache textCache = new TextCache(this);
				textCache.clearCache(this, 0L, 0L, CACHE_REMOVE);
				// The flag is static, so it holds across instances only until the process
				// restarts.
				first = false;
				
				//also tell loadview to not allow any caching
				LoadView.setAllowCaching(false);
			}
			//whether we clear or not, we always set the app code
			LoadView.setAppCode(APP_CODE);

		}

		// Unlike EngineBases, LoadView is created after the cache setup.
		mLoadView = new LoadView();

		// This passes the same class pair EngineBases uses when the maps library is present.
		mLoadView.onCreate(this, EngineBases.class, MapBases.class, savedInstanceState, APP_XML_FILE, APP_XML_ROOT);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mLoadView.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		mLoadView.onSaveInstanceState(this, outState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Unlike EngineBases, the cache is not cleared on resume.
		mLoadView.onResume(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		mLoadView.onRestart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		mLoadView.onStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return LoadView.createMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return LoadView.onOptionsItemSelected(this, item);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		return LoadView.onCreateDialog(this, id);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mLoadView.onConfigurationChanged(this, newConfig);
	}

}
