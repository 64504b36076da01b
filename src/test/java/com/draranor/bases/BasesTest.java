/*
 * Robolectric tests that drive the app's EngineBases and MapBases activities through launching,
 * the options menu, Back, dialogs, saved state, configuration changes, cache clearing and the
 * lifecycle, checking the text of the single TextView each activity shows. LoadView keeps its
 * screen stack in static state that outlives any one activity, so every test records its newest
 * activity in last and emptyStack presses Back on it after each test.
 */
package com.draranor.bases;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.redfoundry.viz.LoadView;
import com.redfoundry.viz.cache.TextCache;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BasesTest {

	/**
	 * Root screen text: every launch without saved state must show it.
	 */
	static final String ROOT = "Bases: pick a screen from the menu.";
	/**
	 * Text expected after choosing menu item index 1, the second screen.
	 */
	static final String MAP = "Map: where the bases stand.";
	final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Must be set whenever the screen stack is non-empty, since emptyStack presses Back on it and
	 * would throw NullPointerException on null.
	 */
	Activity last;

	/** The screen stack is shared by all activities: empty it for the next test. */
	@After
	public void emptyStack() {
		// Depth is read once, so exactly that many Back presses run; with depth 2 the first
		// returns to the root and the second finishes the activity.
		for (int depth = LoadView.viewStackDepth(); depth > 0; depth--) {
			last.onBackPressed();
		}
	}

	<T extends Activity> ActivityController<T> launch(Class<T> type) {
		// setup() runs create, start, postCreate, resume and visible, so the activity is fully
		// shown on return.
		ActivityController<T> controller = Robolectric.buildActivity(type).setup();
		last = controller.get();
		return controller;
	}

	static TextView screen(Activity activity) {
		// Assumes the content view is one TextView as the first child of the content frame; any
		// other view throws ClassCastException.
		return (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static String text(Activity activity) {
		return screen(activity).getText().toString();
	}

	static Menu menu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		// A false return would mean the menu is not shown, so it fails here, before any item is
		// looked up.
		assertTrue(activity.onCreateOptionsMenu(menu));
		return menu;
	}

	int cachedFiles() {
		// File.list() gives null when the folder does not exist, so call this only after a
		// TextCache has created it.
		return new File(app.getCacheDir(), "text").list().length;
	}

	/** The README's start command: the launcher intent starts EngineBases on the root screen. */
	@Test
	public void launch() throws Exception {
		// Resolves the launcher entry the way the system does, rather than naming the class, so
		// the manifest itself is tested.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		// asSubclass throws ClassCastException if the resolved class is not an Activity.
		last = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
		System.out.println(name + " shows: " + text(last));
		assertEquals(EngineBases.class.getName(), name);
		assertEquals(ROOT, text(last));
	}

	@Test
	public void mapEngineShowsTheRootScreen() {
		assertEquals(ROOT, text(launch(MapBases.class).get()));
	}

	@Test
	public void backGoesOneScreenBackThenFinishesAtTheRoot() {
		Activity activity = launch(EngineBases.class).get();
		activity.onOptionsItemSelected(menu(activity).getItem(1));
		activity.onBackPressed();
		assertEquals(ROOT, text(activity));
		// One Back from the second screen only pops it; the second press, at the root, finishes.
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuListsTheScreensAndShowsTheChosenOne() {
		Activity activity = launch(MapBases.class).get();
		Menu menu = menu(activity);
		assertEquals(3, menu.size());
		assertTrue(activity.onOptionsItemSelected(menu.getItem(1)));
		assertEquals(MAP, text(activity));
		// The Home id is not a screen item, so the activity must report the item as unhandled.
		assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
	}

	@Test
	public void dialogOfTheConfigByIdAndNoneForAnUnknownId() {
		Activity activity = launch(EngineBases.class).get();
		assertTrue(activity.showDialog(1, null));
		assertEquals("Welcome to the bases.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// showDialog returns false when onCreateDialog gives null, as it must for an id the config
		// lacks.
		assertFalse(activity.showDialog(99, null));
	}

	/** Re-created after the process was lost: the saved state alone brings the screen back. */
	@Test
	public void savedStateKeepsTheScreenStack() {
		ActivityController<EngineBases> controller = launch(EngineBases.class);
		last.onOptionsItemSelected(menu(last).getItem(1));
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		// Clears the static stack and finishes the old activity, so only the Bundle can bring back
		// the depth of 2 (root plus map).
		emptyStack();
		last = Robolectric.buildActivity(EngineBases.class).setup(state).get();
		assertEquals(MAP, text(last));
		assertEquals(2, LoadView.viewStackDepth());
	}

	@Test
	public void configurationChangeReachesTheActivityWithoutRecreatingIt() {
		for (Class<? extends Activity> type : new Class[] { EngineBases.class, MapBases.class }) {
			ActivityController<? extends Activity> controller = launch(type);
			TextView before = screen(last);
			// configurationChange recreates the activity unless its manifest entry handles the
			// change, so assertSame proves the change was handled in place.
			RuntimeEnvironment.setQualifiers("+land");
			controller.configurationChange();
			// Back to portrait, so the second class in the loop starts from the same orientation
			// as the first.
			RuntimeEnvironment.setQualifiers("+port");
			assertSame(last, controller.get());
			assertNotSame(before, screen(last));
			assertEquals(ROOT, text(last));
		}
	}

	/** The cache is emptied, and nothing cached after, in onCreate and in onResume at the root screen. */
	@Test
	public void clearCacheEmptiesTheCacheOnCreateAndOnResume() {
		// Built without setup so fClearCache can be set before onCreate runs.
		ActivityController<EngineBases> engine = Robolectric.buildActivity(EngineBases.class);
		last = engine.get();
		new TextCache(last).storeText("old", "old text");
		engine.get().fClearCache = true;
		engine.create();
		assertEquals(0, cachedFiles());
		// Stored again between create and resume to show that onResume clears the cache too.
		new TextCache(last).storeText("old", "old text");
		engine.start().resume();
		assertEquals(0, cachedFiles());
		emptyStack();
		// Caching is static shared state; it is turned back on so the MapBases half starts the way
		// a fresh launch would.
		LoadView.setAllowCaching(true);

		ActivityController<MapBases> map = Robolectric.buildActivity(MapBases.class);
		last = map.get();
		new TextCache(last).storeText("old", "old text");
		map.get().fClearCache = true;
		map.create();
		assertEquals(0, cachedFiles());
	}

	@Test
	public void lifecycleRunsThroughTheLoadView() {
		ActivityController<EngineBases> controller = launch(EngineBases.class);
		assertSame(controller.get().mLoadView, controller.get().getLoadView());
		// Callbacks follow the order Android uses; the test passes as long as none throws.
		controller.pause().userLeaving().stop().restart().start().resume();
		controller.get().onActivityResult(1, Activity.RESULT_OK, null);
		controller.pause().stop().destroy();
	}

	@Test
	public void manifestDeclaresTheC2dMessagePermission() throws Exception {
		// Manifest is the app's own generated class, not android.Manifest; the test needs the
		// permission to be the first one declared, and it throws NullPointerException if none is
		// declared.
		assertEquals(Manifest.permission.C2D_MESSAGE, app.getPackageManager()
				.getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).permissions[0].name);
	}
}
