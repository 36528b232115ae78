/*
 * Stand-in for the phone and its user, run by Robolectric (mvn -q test -Dtest=Phone
 * -Dphone=FILE). It reads a file of steps (see README), installs packages, sets the per-uid
 * counters and the network, opens the real MainActivity, taps its menu and turns the phone,
 * then prints what the screen shows and saves a PNG of the window under target/phone/.
 */
package com.garnolor.netusage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	/**
	 * On a phone AsyncTasks run by themselves. Here they wait in this paused executor and run only
	 * when settle drains it.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private ActivityController<MainActivity> controller;
	private int shots;

	public Phone() {
		// The app's AsyncTasks run here, so that a step can wait until they have all finished.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@Test
	public void run() throws IOException {
		File file = new File(System.getProperty("phone", "stubs/phone/sample.txt"));
		List<String> lines = Files.readAllLines(file.toPath());
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).replaceAll("#.*", "").trim();
			if (!line.isEmpty())
				step(file.getName() + ":" + (i + 1), line.split("\\s+"));
		}
	}

	private void step(String where, String[] words) throws IOException {
		String step = String.join(" ", words);
		if (words[0].equals("install") && words.length >= 3)
			install(words[1], Integer.parseInt(words[2]), Arrays.copyOfRange(words, 3, words.length));
		else if (words[0].equals("traffic") && words.length == 4)
			PhoneTrafficStats.setCounters(Integer.parseInt(words[1]), Long.parseLong(words[2]), Long.parseLong(words[3]));
		else if (step.equals("wifi on") || step.equals("wifi off"))
			wifi(step.equals("wifi on"));
		else if (step.equals("launch"))
			launch();
		else if (step.equals("menu refresh"))
			menu(R.id.action_refresh);
		else if (step.equals("menu reset"))
			menu(R.id.action_reset);
		else if (step.equals("turn land") || step.equals("turn port"))
			turn(words[1]);
		else
			throw new IllegalArgumentException(where + ": unknown step: " + step);
		if (words[0].matches("launch|menu|turn"))
			System.out.println("== " + step + "\n" + screen() + "\npng: " + save(words));
	}

	public void install(String packageName, int uid, String... permissions) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.uid = uid;
		info.requestedPermissions = permissions.length == 0 ? null : permissions;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	public void wifi(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	public MainActivity launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return settle();
	}

	public MainActivity menu(int itemId) {
		shadowOf(controller.get()).clickMenuItem(itemId);
		return settle();
	}

	public MainActivity turn(String orientation) {
		RuntimeEnvironment.setQualifiers("+" + orientation);
		controller.configurationChange().visible();
		return settle();
	}

	/** Waits until the app's background tasks and what they post have run, and the screen is laid out. */
	private MainActivity settle() {
		// Runs main-looper work, then any queued background tasks, and repeats while tasks ran,
		// because their results post more work to the main looper.
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		} while (background.runAll() > 0);
		return controller.get();
	}

	/** One line per list row as the row shows it: name, the notice when it shows, the usage text. */
	public List<String> rows() {
		List<String> rows = new ArrayList<String>();
		ListView list = controller.get().listViewApps;
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView notice = row.findViewById(R.id.textView_resetByAndroid);
			rows.add(text(row, R.id.textView_appName) + (notice.getHeight() > 0 ? " (" + notice.getText() + ")" : "")
					+ ": " + text(row, R.id.textView_appDataUsage));
		}
		return rows;
	}

	public String screen() {
		View window = controller.get().getWindow().getDecorView();
		StringBuilder screen = new StringBuilder();
		screen.append(text(window, R.id.textView_resetTime)).append('\n');
		screen.append(text(window, R.id.textView_totalInfo)).append('\n');
		for (String row : rows())
			screen.append("  ").append(row).append('\n');
		return screen.append("ad: ").append(text(window, R.id.adView).isEmpty() ? "none" : "shown").toString();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString().replace("\n", " / ");
	}

	private String save(String[] words) throws IOException {
		View window = controller.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File png = new File("target/phone", String.format("%02d-%s.png", ++shots, String.join("-", words)));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png.getPath();
	}
}
