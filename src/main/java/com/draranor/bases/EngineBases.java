package com.draranor.bases;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;

import com.redfoundry.viz.LoadView;
import com.redfoundry.viz.cache.TextCache;
import com.redfoundry.viz.interfaces.RFActivityInterface;

import dalvik.system.DexClassLoader;

/**
 * Activity used when no maps engine is needed. Every lifecycle callback is passed on to one
 * LoadView. onCreate decides whether MapBases is offered as the map engine.
 */
public class EngineBases extends Activity implements RFActivityInterface {
	
	public final String APP_XML_FILE = "RFAppConfig.xml";

	String APP_XML_ROOT = "";

	String APP_CODE = "4CEA-1CFB2";

	public boolean fClearCache = false;

	public final String TAG = "EngineBases";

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

		//allow disk and network access on the main thread
	    StrictMode.ThreadPolicy old = StrictMode.getThreadPolicy();
	    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(old).permitAll().build());

		mLoadView = new LoadView();
		// isEmpty is a static query, so it does not depend on the instance just created. App code
		// and cache setup run only when it reports true.
		//if the cache is NOT empty, we have no need to set these values!
		//BUT it's ok to do them since they only get reset on clear cache anyway 
		if (LoadView.isEmpty()) {
			// fClearCache starts false, so this branch runs only if it is set true before
			// onCreate.
			if (fClearCache) {
				//***** max cache size is 5mb *****
				final int CACHE_REMOVE = 5242880;
				TextCache textCache = new TextCache(this);
				// 5242880 is 5 * 1024 * 1024, i.e. 5 MB.
				textCache.clearCache(this, 0L, 0L, CACHE_REMOVE);
				
				//also tell loadview to not allow any caching
				LoadView.setAllowCaching(false);
			}
			//whether we clear or not, we always set the app code
			LoadView.setAppCode(APP_CODE);
		}

		// engine stays null unless MapActivity can be loaded from the device's maps jar.
		Class<MapBases> engine = null;
		// With the app loader as parent, classes the app already has resolve through it first.
		ClassLoader parent = getClassLoader();
		//use the map engine only if the Google maps library is present on the device
		ClassLoader mapsLoader = new DexClassLoader(
				"/system/framework/com.google.android.maps.jar",
				getFilesDir().getAbsolutePath(), null, parent);
		// A missing class is the expected outcome on devices without the maps library and leaves
		// engine null.
		try {
			Class<?> myMapActivity = mapsLoader.loadClass("com.google.android.maps.MapActivity");
			if (myMapActivity != null) {
				engine = MapBases.class;
			}
		} catch (ClassNotFoundException e) {
		}
		// engine may be null here.
		mLoadView.onCreate(this, EngineBases.class, engine, savedInstanceState, APP_XML_FILE, APP_XML_ROOT);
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
		// A depth of 1 or less means only the root view is on the stack.
		//if the current stack is at 1, and we are to clear cache, then do it
		if ((LoadView.viewStackDepth() <= 1) && fClearCache) {
			//***** max cache size is 5mb *****
			final int CACHE_REMOVE = 5242880;
			TextCache textCache = new TextCache(this);
			textCache.clearCache(this, 0L, 0L, CACHE_REMOVE);
			
			//also tell loadview to not allow any caching
			LoadView.setAllowCaching(false);
		}
		// The cache is cleared before LoadView resumes, so it resumes with caching already turned
		// off.
		mLoadView.onResume(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		mLoadView.onRestart(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		mLoadView.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		mLoadView.onStop(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLoadView.onDestroy(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		mLoadView.onActivityResult(this, requestCode, resultCode, intent);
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
