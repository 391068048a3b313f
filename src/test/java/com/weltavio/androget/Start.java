/*
 * Runs the app once under Robolectric from system properties and prints what a person would see.
 * It builds one AppHost, can install the sample extension, launches with an optional URL, lets
 * time pass, then applies each step and prints the state after it. print reads the host's manager
 * and activity together with Robolectric's latest toast and top dialog, so it shows whatever the
 * last step left. Finally the root view is drawn into a bitmap and written as a PNG.
 */
package com.weltavio.androget;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app under Robolectric as Android would, for -Dseconds (default 5), from a
 * VIEW intent when -Durl is given, with the stand-in extension installed when -Dextension=true, then
 * takes the ;-separated -Dsteps a person would (see AppHost.step), and prints what the screen
 * shows and saves it as -Dpng (default target/screen.png). Not a test: run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void run() throws Exception {
		AppHost host = new AppHost(true);
		if (Boolean.getBoolean("extension"))
			AppHost.installSampleExtension();
		host.launch(System.getProperty("url"));
		// The seconds value is parsed as a double so fractions work: "0.5" gives 500 ms. A value
		// that is not a number makes parseDouble throw, and the run fails before any step.
		host.run((long) (Double.parseDouble(System.getProperty("seconds", "5")) * 1000));
		String steps = System.getProperty("steps", "");
		// An empty string would split into one empty step, so it becomes an empty array instead.
		// "a; b" gives "a" and " b"; each is trimmed before step but echoed untrimmed.
		for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
			System.out.println("> " + step);
			host.step(step.trim());
			print(host);
		}
		// With no steps the loop printed nothing, so the state after launch is printed once here.
		if (steps.isEmpty())
			print(host);
		View screen = host.screen();
		// Each side is at least 1 because createBitmap rejects a zero width or height, which a
		// view that was never laid out reports.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(System.getProperty("png", "target/screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void print(AppHost host) throws Exception {
		System.out.println("finishing: " + host.manager.isFinishing());
		System.out.println("subtitle: " + host.manager.getSupportActionBar().getSubtitle());
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		// Only visible items are listed, so actions hidden for the current selection are not
		// printed.
		android.view.ActionMode mode = host.actionMode();
		if (mode != null) {
			List<String> items = new ArrayList<>();
			for (int i = 0; i < mode.getMenu().size(); i++)
				if (mode.getMenu().getItem(i).isVisible())
					items.add(mode.getMenu().getItem(i).getTitle().toString());
			System.out.println("actions: " + mode.getTitle() + " | " + String.join(" | ", items));
		}
		Dialog dialog = AppHost.topDialog();
		if (dialog != null) {
			List<String> texts = new ArrayList<>();
			AppHost.texts(dialog.getWindow().getDecorView(), texts);
			System.out.println("dialog: " + String.join(" | ", texts));
		}
		// The activity may have no list, and then no rows are printed.
		ListView list = (ListView) host.activity.findViewById(android.R.id.list);
		for (String row : list == null ? new ArrayList<String>() : AppHost.rows(list))
			System.out.println("row: " + row);
	}
}
