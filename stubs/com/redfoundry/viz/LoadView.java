// Stand-in for the com.redfoundry.viz runtime, which no registry serves: only what the app calls.
// It shows the screens of the app config as plain text.
package com.redfoundry.viz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.redfoundry.viz.cache.TextCache;

import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** Builds an activity's screens from the app config; its state is shared by all activities. */
public class LoadView {

	private static final String STACK_KEY = "com.redfoundry.viz.stack";

	private static String appCode;

	private static boolean allowCaching = true;

	/** The names of the screens shown, the top one last. */
	private static final ArrayList<String> stack = new ArrayList<>();

	/** The config's screens, name to text, in the config's order. */
	private static final Map<String, String> screens = new LinkedHashMap<>();

	/** The config's dialogs, id to message. */
	private static final Map<Integer, String> dialogs = new HashMap<>();

	public static void setAppCode(String code) {
		appCode = code;
	}

	public static void setAllowCaching(boolean allow) {
		allowCaching = allow;
	}

	public static boolean isEmpty() {
		return stack.isEmpty();
	}

	public static int viewStackDepth() {
		return stack.size();
	}

	public void onCreate(Activity activity, Class<?> mainClass, Class<?> mapClass, Bundle savedState,
			String xmlFile, String xmlRoot) {
		try (InputStream in = activity.getAssets().open(xmlRoot + xmlFile)) {
			String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			Document config = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
			screens.clear();
			NodeList list = config.getElementsByTagName("screen");
			for (int i = 0; i < list.getLength(); i++) {
				Element screen = (Element) list.item(i);
				screens.put(screen.getAttribute("name"), screen.getAttribute("text"));
			}
			dialogs.clear();
			list = config.getElementsByTagName("dialog");
			for (int i = 0; i < list.getLength(); i++) {
				Element dialog = (Element) list.item(i);
				dialogs.put(Integer.valueOf(dialog.getAttribute("id")), dialog.getAttribute("message"));
			}
			if (allowCaching) {
				new TextCache(activity).storeText(xmlFile, xml);
			}
		} catch (Exception e) {
			throw new RuntimeException("cannot read the app config " + xmlRoot + xmlFile, e);
		}
		if (savedState == null) {
			stack.add(screens.keySet().iterator().next());
		}
		show(activity);
	}

	private static void show(Activity activity) {
		if (stack.isEmpty()) {
			return;
		}
		TextView view = new TextView(activity);
		view.setText(screens.get(stack.get(stack.size() - 1)));
		activity.setContentView(view);
	}

	public void onBackPressed(Activity activity) {
		if (!stack.isEmpty()) {
			stack.remove(stack.size() - 1);
		}
		if (stack.isEmpty()) {
			activity.finish();
		} else {
			show(activity);
		}
	}

	/** One item a screen of the config, with ids from Menu.FIRST on. */
	public static boolean createMenu(Menu menu) {
		int id = Menu.FIRST;
		for (String name : screens.keySet()) {
			menu.add(Menu.NONE, id++, Menu.NONE, name);
		}
		return true;
	}

	public static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
		int index = item.getItemId() - Menu.FIRST;
		if (index < 0 || index >= screens.size()) {
			return false;
		}
		stack.add(new ArrayList<>(screens.keySet()).get(index));
		show(activity);
		return true;
	}

	public static Dialog onCreateDialog(Activity activity, int id) {
		String message = dialogs.get(id);
		return message == null ? null : new AlertDialog.Builder(activity).setMessage(message).create();
	}

	public void onSaveInstanceState(Activity activity, Bundle outState) {
		outState.putStringArrayList(STACK_KEY, new ArrayList<>(stack));
	}

	public void onRestoreInstanceState(Activity activity, Bundle savedState) {
		stack.clear();
		stack.addAll(savedState.getStringArrayList(STACK_KEY));
		show(activity);
	}

	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		show(activity);
	}

	public void onStart(Activity activity) {
	}

	public void onRestart(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onUserLeaveHint(Activity activity) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
	}
}
