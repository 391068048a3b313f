/*
 * Drives the app under Robolectric as a person and the platform would. Constructing an AppHost
 * resets the app's static singletons, so each test starts on fresh state; launch or launchAgain
 * then builds Manager, and step turns short text commands into menu clicks, taps, typing and back
 * presses on whatever view is on top. After each step, run moves the queues of started and stopped
 * services into ServiceControllers kept in services and advances the main looper in 20 ms slices,
 * sleeping in real time so the app's own threads also progress. waitFor does the same until a
 * condition holds.
 */
package com.weltavio.androget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.androget.extension.sample.SampleExtensionService;
import com.weltavio.androget.activity.Manager;
import com.weltavio.androget.extension.ExtensionMaster;
import com.weltavio.androget.model.DownloadManager;

import app.core.CredentialStore;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the host's part under Robolectric, as Android would: launches Manager, creates the services
 * the app starts and hands them their intents, runs the main looper, and finds what a person would
 * see or tap. It holds no app logic.
 */
public class AppHost {
	/**
	 * Live services keyed by class name, so later intents reach the instance already created, as
	 * on a device.
	 */
	public final HashMap<String, ServiceController<? extends Service>> services = new HashMap<>();
	public ActivityController<Manager> controller;
	/**
	 * Kept apart from activity, so step can return to Manager once a started activity finishes.
	 */
	public Manager manager;
	/** The activity on top, which steps act on. */
	public Activity activity;
	/** The licence check's "ka" action is handed on only when this is set. */
	public boolean handKa;

	public AppHost(boolean handKa) throws Exception {
		this.handKa = handKa;
		// Statics outlive one Robolectric application; each run starts from none, with the last
		// run's timers and transfers stopped.
		if (AndroGETService.instance != null)
			AndroGETService.instance.onDestroy();
		if (DownloadManager.getInstance() != null)
			DownloadManager.getInstance().pauseAllActive();
		clear(DownloadManager.class, "instance");
		clear(CredentialStore.class, "instance");
		clear(AndroGETService.class, "instance");
		clear(Manager.class, "instance");
		// The extension list and loaded package names are static too; clearing them lets
		// installSampleExtension start over.
		ExtensionMaster.getExtensions().clear();
		Field packages = ExtensionMaster.class.getDeclaredField("loadedPackages");
		packages.setAccessible(true);
		((ArrayList<?>) packages.get(null)).clear();
	}

	/**
	 * Sets a static field to null through reflection; getDeclaredField finds private fields too,
	 * so the name must match the declared field exactly.
	 */
	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Launches Manager from a launcher intent, or from a VIEW intent for url. */
	public Manager launch(String url) {
		// A null url gives a launcher intent; any other value gives an ACTION_VIEW intent whose
		// data is that URL.
		return launch(url == null ? Intent.makeMainActivity(new ComponentName(app(), Manager.class))
				: new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
	}

	/** Launches Manager from intent, as Android does for a matching intent filter. */
	public Manager launch(Intent intent) {
		// Forces the intent onto Manager whatever its action, so it never has to be resolved.
		intent.setClass(app(), Manager.class);
		// setup() takes the activity through create, start and resume, so it is showing when
		// launch returns.
		this.controller = Robolectric.buildActivity(Manager.class, intent).setup();
		this.manager = this.controller.get();
		this.activity = this.manager;
		return this.manager;
	}

	/** Launches Manager as a start after the first would: What's New and the EULA were closed. */
	public Manager launchAgain() throws Exception {
		// commit() writes at once, so the first-run flags are set before Manager reads them during
		// launch.
		app().getSharedPreferences("AppFeatures", android.content.Context.MODE_PRIVATE).edit()
				.putBoolean("dontshowagain", true).putBoolean("hasagreed", true).commit();
		launch((String) null);
		run(300);
		return this.manager;
	}

	/** Creates each started service once and hands it every intent; stops stopped ones. */
	@SuppressWarnings("unchecked")
	public void deliverServices() throws Exception {
		ShadowApplication shadow = shadowOf(app());
		Intent intent;
		// Drains every service start queued since the last call; starts queued while a service
		// handles one are picked up in the same loop.
		while ((intent = shadow.getNextStartedService()) != null) {
			// A "ka" intent is taken from the queue and dropped unless handKa is set, so the
			// service never sees it.
			if (!this.handKa && "ka".equals(intent.getAction()))
				continue;
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = this.services.get(name);
			if (service == null) {
				// Created only for the first intent of a class; later intents for the same class
				// go to this instance.
				service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				this.services.put(name, service);
			}
			// Every start is delivered with flags 0 and start id 1.
			service.withIntent(intent).startCommand(0, 1);
		}
		while ((intent = shadow.getNextStoppedService()) != null) {
			// Removing the controller means a later start builds a new instance, as Android does
			// after a stop; a stop for a service never created is ignored.
			ServiceController<? extends Service> service = this.services.remove(intent.getComponent().getClassName());
			if (service != null)
				service.destroy();
		}
	}

	/** Runs the app for the given time: services, the main looper and the app's own threads. */
	public void run(long millis) throws Exception {
		// Uses wall-clock time; the loop body runs at least once even for 0 ms. Each pass takes
		// about 20 ms, so run(200) makes about ten passes.
		long end = System.currentTimeMillis() + millis;
		do {
			deliverServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// The real sleep gives the app's background threads time to post their results before
			// the next idle.
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		deliverServices();
		// A final pass delivers services started and runs tasks posted during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until condition holds, for at most ten seconds. */
	public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Ten-second wall-clock deadline; the condition is checked before each 20 ms slice.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// Runs whatever the last change posted, so the UI matches the state that made the
		// condition true.
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	/** Installs the stand-in extension as Android would: its package, and its binder on bind. */
	public static void installSampleExtension() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.androget.extension.sample";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.nonLocalizedLabel = "Sample extension";
		info.applicationInfo.metaData = new Bundle();
		// "ext_service" names the class to bind and "ext_type" its kind, in the package's metadata
		// where the app looks for extensions.
		info.applicationInfo.metaData.putString("ext_service", SampleExtensionService.class.getName());
		info.applicationInfo.metaData.putString("ext_type", "ITEM");
		shadowOf(app().getPackageManager()).installPackage(info);
		ComponentName component = new ComponentName(info.packageName, SampleExtensionService.class.getName());
		// Binding to this component hands back the binder of a separately created
		// SampleExtensionService.
		shadowOf(app()).setComponentNameAndServiceForBindService(component,
				Robolectric.buildService(SampleExtensionService.class).create().get().onBind(new Intent()));
	}

	/** The action bar's action mode (a long-press's actions), or null. */
	public android.view.ActionMode actionMode() throws Exception {
		Object bar = this.manager.getActionBar();
		// Reads the action bar implementation's private mActionMode field; getDeclaredField throws
		// if that class has no such field. The value is null while no long-press is active.
		Field field = bar.getClass().getDeclaredField("mActionMode");
		field.setAccessible(true);
		return (android.view.ActionMode) field.get(bar);
	}

	/** The topmost dialog still showing, or null. */
	public static Dialog topDialog() {
		// Dialogs are listed in the order shown, so scanning from the end finds the newest one
		// still showing.
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.get(i).isShowing())
				return dialogs.get(i);
		return null;
	}

	/** The view a person looks at: the top dialog's window, else the activity's. */
	public View screen() {
		Dialog dialog = topDialog();
		return dialog != null ? dialog.getWindow().getDecorView() : this.activity.getWindow().getDecorView();
	}

	/** Every visible text under view, depth first. */
	public static void texts(View view, List<String> out) {
		// Hidden and gone views are skipped with their whole subtree, so texts a person cannot see
		// are never collected.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}

	/** The texts of each row of a list's adapter, joined with " | ". */
	public static List<String> rows(AdapterView<?> list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		// Builds each row afresh with getView(i, null, list), so every adapter item is read,
		// including rows scrolled off screen.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			List<String> texts = new ArrayList<>();
			texts(adapter.getView(i, null, list), texts);
			// Texts "a" and "b" in one row give "a | b".
			rows.add(String.join(" | ", texts));
		}
		return rows;
	}

	private static <T extends View> T find(View root, Class<T> type, String text) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
		// Matches case-insensitively on the content description or on a TextView's text; a null
		// text accepts the first visible view of the type, starting with root itself.
		if (type.isInstance(root) && (text == null || text.equalsIgnoreCase(String.valueOf(root.getContentDescription()))
				|| (root instanceof TextView && ((TextView) root).getText().toString().equalsIgnoreCase(text))))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The visible views of type under root (not looking inside one found). */
	private static <T extends View> void collect(View root, Class<T> type, List<T> out) {
		if (root.getVisibility() != View.VISIBLE)
			return;
		// A view of the type is added without searching its children, so the result never holds
		// one match nested in another.
		if (type.isInstance(root))
			out.add(type.cast(root));
		else if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				collect(((ViewGroup) root).getChildAt(i), type, out);
	}

	/** Taps the row of a list on screen (a dialog's, the menu's or the downloads') that holds text. */
	public boolean tapRow(String text, boolean longPress) {
		List<ListView> all = new ArrayList<>();
		// Searches the top dialog if one is showing, else the activity's whole window.
		collect(screen(), ListView.class, all);
		// Views added later lie on top: the side menu over the downloads.
		java.util.Collections.reverse(all);
		for (ListView list : all) {
			List<String> rows = rows(list);
			for (int i = 0; i < rows.size(); i++) {
				// A substring match: the first row whose joined texts contain text is used, even
				// if later rows match too.
				if (rows.get(i).contains(text)) {
					View row = list.getAdapter().getView(i, null, list);
					long id = list.getAdapter().getItemId(i);
					if (longPress && list.getOnItemLongClickListener() == null)
						list.showContextMenuForChild(list.getChildAt(i - list.getFirstVisiblePosition()));
					else if (longPress)
						list.getOnItemLongClickListener().onItemLongClick(list, row, i, id);
					else
						list.performItemClick(row, i, id);
					return true;
				}
			}
		}
		return false;
	}

	/** One step of a person's use: menu:ID (or a title), open (the activity the app started), action:ID, click:TEXT, tap:TEXT, longtap:TEXT, action:ID, type:TEXT (|TEXT for the next fields), back, wait:S. */
	public void step(String step) throws Exception {
		String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
		// A finished activity gives the screen back to Manager.
		if (this.activity.isFinishing())
			this.activity = this.manager;
		Activity activity = this.activity;
		// The argument is looked up as a view id in the app's package, then in Android's; 0 means
		// neither has it, and only menu and action steps use the result.
		int id = app().getResources().getIdentifier(arg, "id", app().getPackageName());
		if (id == 0)
			id = app().getResources().getIdentifier(arg, "id", "android");
		// With no such id the argument is taken as a menu title, compared exactly, and every item
		// with that title is selected.
		if (step.startsWith("menu:") && id == 0) {
			// The options menu as Android builds it for the panel.
			android.view.Menu menu = new android.widget.PopupMenu(activity, screen()).getMenu();
			activity.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
			// Preparing after creating lets the activity show or hide items as it would before the
			// panel opens.
			activity.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
			for (int i = 0; i < menu.size(); i++)
				if (arg.equals(String.valueOf(menu.getItem(i).getTitle())))
					activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
		} else if (step.startsWith("menu:")) {
			shadowOf(activity).clickMenuItem(id);
		} else if (step.equals("open")) {
			// Takes the next activity start the app queued; that activity becomes the one later
			// steps act on.
			Intent intent = shadowOf(app()).getNextStartedActivity();
			this.activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} else if (step.startsWith("action:")) {
			actionMode().getMenu().performIdentifierAction(id, 0);
		} else if (step.startsWith("click:")) {
			View view = find(screen(), View.class, arg);
			if (view == null)
				throw new IllegalStateException("Nothing to click: " + arg);
			// A tap lands on the nearest view that listens for it.
			while (!view.isClickable() && view.getParent() instanceof View)
				view = (View) view.getParent();
			view.performClick();
		} else if (step.startsWith("tap:") || step.startsWith("longtap:")) {
			if (!tapRow(arg, step.startsWith("long")))
				throw new IllegalStateException("No row with: " + arg);
		} else if (step.startsWith("type:")) {
			List<EditText> fields = new ArrayList<>();
			collect(screen(), EditText.class, fields);
			// The -1 limit keeps trailing empty values, so "a|" fills the first field with "a" and
			// clears the second; fields are filled in depth-first order, and more values than
			// fields throw.
			String[] values = arg.split("\\|", -1);
			for (int i = 0; i < values.length; i++)
				fields.get(i).setText(values[i]);
		} else if (step.equals("back")) {
			activity.onBackPressed();
		} else if (step.startsWith("wait:")) {
			// Seconds, fractions allowed: "wait:1.5" runs 1500 ms and skips the usual 200 ms
			// below.
			run((long) (Double.parseDouble(arg) * 1000));
			return;
		}
		// Every other step lets the app react for 200 ms before the next step reads the screen.
		run(200);
	}
}
