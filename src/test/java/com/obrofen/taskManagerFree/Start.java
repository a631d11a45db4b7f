package com.obrofen.taskManagerFree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obrofen.taskManagerFree.taskManager2.ui.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app on the device stand-in. Arguments (all optional, any order): an
 * activity class (simple name or full), Robolectric qualifiers such as xlarge, and extras for the
 * starting intent as key=value (true/false and numbers are typed). It starts the activity as the
 * launcher does, does the host's part when an activity starts another and finishes, prints the
 * visible screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		System.setProperty("start.args", String.join("\u0000", args));
		final Result result = new JUnitCore().run(Start.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Class<?> activityClass = HomeActivity.class;
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		for (String arg : System.getProperty("start.args", "").split("\u0000")) {
			if (arg.contains("=")) {
				final String key = arg.substring(0, arg.indexOf('='));
				final String value = arg.substring(arg.indexOf('=') + 1);
				if (value.equals("true") || value.equals("false")) {
					intent.putExtra(key, Boolean.parseBoolean(value));
				} else if (value.matches("-?\\d+")) {
					intent.putExtra(key, Integer.parseInt(value));
				} else {
					intent.putExtra(key, value);
				}
			} else if (arg.matches("[A-Za-z0-9_.$]*[A-Z][A-Za-z0-9_$]*")) {
				activityClass = findClass(arg);
			} else if (!arg.isEmpty()) {
				RuntimeEnvironment.setQualifiers(arg);
			}
		}
		Device.upSinceServices();
		Device.load();
		if (activityClass == HomeActivity.class) {
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		Activity activity = Device.start(activityClass.asSubclass(Activity.class), intent);
		// The host's part: an activity that started another and finished hands the screen on.
		for (int hop = 0; hop < 5 && activity.isFinishing(); hop++) {
			final Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				break;
			}
			System.out.println("-> " + next.getComponent().getShortClassName());
			activity = Device.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		}
		Device.idle();
		show(activity);
	}

	private static Class<?> findClass(String name) throws ClassNotFoundException {
		if (name.contains(".")) {
			return Class.forName(name);
		}
		for (String pkg : new String[] { "taskManager2.ui.activities", "taskManager2.ui.activities.tablet", "ui",
				"ui.application", "ui.application.preferences", "ui.process", "ui.service", "ui.system", "ui.uninstall" }) {
			try {
				return Class.forName("com.obrofen.taskManagerFree." + pkg + "." + name);
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		throw new ClassNotFoundException(name);
	}

	private static void show(Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		if (activity instanceof TabActivity) {
			final Activity tab = ((TabActivity) activity).getLocalActivityManager().getCurrentActivity();
			name += tab == null ? "" : " / " + tab.getClass().getSimpleName();
		}
		final View screen = activity.getWindow().getDecorView();
		System.out.println("== " + name);
		System.out.print(Device.texts(screen));
		final Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			System.out.print(Device.texts(dialog.getWindow().getDecorView()));
		}
		final Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		final File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getPath());
	}
}
