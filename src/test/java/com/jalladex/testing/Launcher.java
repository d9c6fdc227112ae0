package com.jalladex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Runs the app for a person: MainActivity on the test host, then the input lines of the file named
 * by -Dlauncher.script (or standard input for "-"):
 * tap TEXT-OR-ID (a list on screen scrolls down to it; \n stands for a line break), type ID-OR-HINT TEXT (a hint with spaces in "quotes"), back, wait MS, push JSON,
 * notification (taps the latest system notification), camera TEXT (shows a QR code of the text to
 * the camera of the page on screen), open URL (a link opened from outside), resume (the user leaves
 * the app and comes back). After each step it
 * prints the visible texts, the shown system notifications and the activities the app started
 * since the last step (another app's: a viewer, the browser) and writes step-NN.png to -Dlauncher.out
 * (default target/launcher). Only runs when asked for with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Launcher {

	@Test
	public void play() throws Exception {
		String script = System.getProperty("launcher.script");
		// Assume marks the test skipped, not failed, so an ordinary test run passes over it.
		Assume.assumeTrue("no -Dlauncher.script", script != null);
		File out = new File(System.getProperty("launcher.out", "target/launcher"));
		BufferedReader in = "-".equals(script)
				? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
				: Files.newBufferedReader(Paths.get(script), StandardCharsets.UTF_8);
		try (AppHost host = AppHost.start()) {
			int step = 0;
			// Step 0 shows the screen right after launch, before any script line.
			show(host, out, step++, "start");
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				// Blank lines and # comments take no step number and no screenshot.
				if (line.isEmpty() || line.startsWith("#")) continue;
				// Splits at the first whitespace run: "type email a b" gives "type" and "email a
				// b".
				String[] parts = line.split("\\s+", 2);
				String arg = parts.length > 1 ? parts[1] : "";
				try {
					switch (parts[0]) {
						// The script writes \n as two characters; it becomes a real line break to
						// match labels that span lines.
						case "tap": host.tap(arg.replace("\\n", "\n")); break;
						case "type": {
							// "\"Your email\" a@b" drops the opening quote and splits at the
							// closing one, giving "Your email" and "a@b"; with no text, "" is
							// typed.
							String[] target = arg.startsWith("\"") ? arg.substring(1).split("\"\\s*", 2) : arg.split("\\s+", 2);
							host.type(target[0], target.length > 1 ? target[1] : "");
							break;
						}
						case "back": host.back(); break;
						case "resume": host.resume(); break;
						// A non-numeric wait throws NumberFormatException, which is not caught and
						// ends the run.
						case "wait": host.waitMs(Long.parseLong(arg)); break;
						case "push": host.push(arg); break;
						case "notification": openLatestNotification(host); break;
						case "camera": host.showToCamera(arg); break;
						case "open": host.open(arg); break;
						// continue skips show, so an unknown step takes no number or screenshot.
						default: System.out.println("?? unknown step: " + line); continue;
					}
				}
				catch (AssertionError e) {
					System.out.println("!! " + e.getMessage());
				}
				show(host, out, step++, line);
			}
		}
	}

	private static void show(AppHost host, File out, int step, String what) throws Exception {
		System.out.println("== " + step + ": " + what);
		for (String text : host.visibleTexts()) {
			System.out.println("   " + text);
		}
		for (Notification notification : notifications()) {
			System.out.println("   notification: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		// Robolectric hands the started activities back last first
		List<String> started = new ArrayList<>();
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			// Inserting at the front restores start order, and draining the queue limits the next
			// step to new starts.
			started.add(0, "   started: " + intent.getAction() + " " + intent.getType() + " " + intent.getDataString());
		}
		started.forEach(System.out::println);
		// Step 7 writes step-07.png; from step 100 the name has three digits.
		File png = host.screenshot(new File(out, String.format(Locale.ROOT, "step-%02d.png", step)));
		System.out.println("   [" + png.getPath() + "]");
	}

	private static List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	/** The system hands the latest notification's click intent to the running MainActivity (singleTop). */
	private static void openLatestNotification(AppHost host) {
		List<Notification> shown = notifications();
		if (shown.isEmpty()) throw new AssertionError("No notification shown");
		// The last notification in the list is taken as the latest; its saved intent is what a
		// click would deliver.
		Intent click = shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(host.activity(), click);
		// Runs the work the new intent posted, so the next show sees its result.
		host.idle();
	}
}
