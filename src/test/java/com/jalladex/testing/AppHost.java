package com.jalladex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import app.ui.WhiteLabelConfig;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.REService;
import com.jalladex.view.login.LoginSubPage;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import backend.BackendServer;

/**
 * The test host: the backend stand-in in-process, the app's API URL setting pointed at its port,
 * Play services installed as a phone has them, the REService running and
 * bound, MainActivity launched under Robolectric. The device's parts a phone has: its calendar
 * provider (DeviceCalendarProvider), the camera and calendar allowed, the download manager run (see
 * idle). Then a user's input: tap, type, back, push, a link opened, a code shown to the camera; and
 * what the screen shows: visibleTexts, screenshot. Use one host per test and close it after.
 */
public final class AppHost implements AutoCloseable {

	private final BackendServer backend;
	private final Application app;
	private final ServiceController<REService> service;
	private final ActivityController<MainActivity> activityController;
	private final DeviceCalendarProvider deviceCalendar;
	/** The last download id the device has run (ShadowDownloadManager counts from 0). */
	private long lastDownload = -1;

	/**
	 * Order matters: the backend starts first so the settings can name its port, the settings are
	 * in place before MainActivity reads them, and the service is bound before the activity
	 * starts. If anything fails, the backend is stopped here, because close() is never called on a
	 * constructor that threw.
	 */
	private AppHost(Intent startIntent) throws IOException {
		backend = startBackend();
		try {
			app = RuntimeEnvironment.getApplication();
			pointSettingsAtBackend();
			installPlayServices();
			deviceCalendar = DeviceCalendarProvider.install();
			// the public folders (Downloads) in the external storage, as on a phone
			ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
			// the user allows the camera and the calendar when the app asks
			shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
			service = Robolectric.buildService(REService.class).create();
			IBinder binder = service.get().onBind(new Intent(app, REService.class));
			// The app's bindService for REService then receives this service's binder.
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, REService.class), binder);
			// setup() takes the activity through create, start and resume until it is shown.
			activityController = Robolectric.buildActivity(MainActivity.class, startIntent).setup();
		}
		catch (RuntimeException | Error e) {
			backend.stop();
			throw e;
		}
		idle();
	}

	/** Starts everything and launches MainActivity as the launcher does. */
	public static AppHost start() throws IOException {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	/** Starts everything and launches MainActivity with the given intent (a link, a notification click). */
	public static AppHost start(Intent intent) throws IOException {
		// The class name is set, so MainActivity is launched whatever the intent's action.
		return new AppHost(intent.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName()));
	}

	public MainActivity activity() {
		return activityController.get();
	}

	public BackendServer backend() {
		return backend;
	}

	/** The device's calendar provider. */
	public DeviceCalendarProvider deviceCalendar() {
		return deviceCalendar;
	}

	/**
	 * On the port the seed data's image links name when it is free, else on any free port.
	 */
	private static BackendServer startBackend() throws IOException {
		try {
			return BackendServer.start(BackendServer.DEFAULT_PORT);
		}
		catch (java.net.BindException e) {
			return BackendServer.start(0);
		}
	}

	/**
	 * The app's settings (res/raw/wl_config.json, as WhiteLabelConfig holds them) with the API URL
	 * on the port the stand-in was started on.
	 */
	private void pointSettingsAtBackend() {
		try (InputStream in = app.getResources().openRawResource(com.dub.app.ou.R.raw.wl_config)) {
			JSONObject settings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			settings.put("com.jalladex.ws.url", "http://127.0.0.1:" + backend.getPort() + "/api/");
			// The static "config" field is replaced, so the app reads the edited settings;
			// set(null) because the field is static.
			Field config = WhiteLabelConfig.class.getDeclaredField("config");
			config.setAccessible(true);
			config.set(null, settings);
		}
		catch (IOException | ReflectiveOperationException | org.json.JSONException e) {
			throw new IllegalStateException("settings not readable", e);
		}
	}

	/**
	 * Play services as a phone has them: the com.google.android.gms and Play Store packages,
	 * enabled, at the version the library asks for, signed with the certificate the library
	 * recognises (read from the library itself).
	 */
	private void installPlayServices() {
		try {
			// The certificate is taken from the library's own list, so the library's signature
			// check accepts the installed packages. If these class and field names are missing,
			// the start fails with the exception below.
			java.lang.reflect.Field known = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
			known.setAccessible(true);
			Object certs = known.get(null);
			Object first = java.lang.reflect.Array.get(certs, 0);
			java.lang.reflect.Method getBytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
			getBytes.setAccessible(true);
			byte[] cert = (byte[]) getBytes.invoke(first);
			// The exact version constant the library asks for, so the library does not report that
			// Play services are out of date.
			int version = com.google.android.gms.common.GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
			for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
				PackageInfo info = new PackageInfo();
				info.packageName = name;
				info.versionCode = version;
				// Both the int and the long version code are set, because different API levels
				// read different ones.
				info.setLongVersionCode(version);
				info.signatures = new Signature[] {new Signature(cert)};
				info.applicationInfo = new ApplicationInfo();
				info.applicationInfo.packageName = name;
				info.applicationInfo.enabled = true;
				shadowOf(app.getPackageManager()).installPackage(info);
			}
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Play services certificate not found in the library", e);
		}
	}

	/**
	 * Lets the app settle: runs the main looper (posted work, page animations), the downloads the
	 * app enqueued, and gives the background threads (service calls to the stand-in) time to
	 * answer, until nothing changes.
	 */
	public AppHost idle() {
		String before = null;
		int stable = 0;
		// At most 60 rounds; the loop stops after 3 rounds in a row with the same screen texts and
		// an idle looper. The real sleeps alone add up to at most 60 × 80 ms = 4.8 s.
		for (int i = 0; i < 60 && stable < 3; i++) {
			runDownloads();
			// Moves Robolectric's clock forward by 300 ms, so delayed posts and animations run
			// without waiting in real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			String now = String.valueOf(visibleTexts());
			stable = now.equals(before) && shadowOf(Looper.getMainLooper()).isIdle() ? stable + 1 : 0;
			before = now;
			sleep(80);
		}
		return this;
	}

	/** Waits (running the looper) up to timeoutMs until a visible text contains the given one. */
	public boolean waitForText(String text, long timeoutMs) {
		// The timeout is real time; each round moves the looper's clock forward 200 ms.
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			for (String t : visibleTexts()) {
				if (t.contains(text)) return true;
			}
			sleep(50);
		}
		return false;
	}

	public AppHost waitMs(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(20);
		}
		// Ends with idle(), so the total time can exceed ms.
		return idle();
	}

	/**
	 * Signs in through the app's sign-in page: it is opened on the main view, the e-mail and
	 * password are typed and "Log in" is tapped.
	 */
	public AppHost signIn(String email, String password) {
		// The sign-in page is opened directly, not through the app's menus.
		activity().getController().getMainView().showPage(new LoginSubPage(activity().getController().getMainView()));
		idle();
		type("login_email_input", email);
		type("login_passwd_input", password);
		tap("subpage_login_log_in_button");
		// Gives the sign-in request 500 ms, then settles.
		return waitMs(500);
	}

	/**
	 * A first start as a user goes through it: the school and persona are chosen in the welcome,
	 * then the user signs in (see signIn). The school's configuration for that persona is loaded.
	 */
	public AppHost chooseSchoolAndSignIn(String school, String persona, String email, String password) {
		tap("Get started");
		tap(school);
		tap("Next");
		tap(persona);
		tap("Next");
		return signIn(email, password);
	}

	/** From the start: chooses Oakridge University as a student and sends the sign-up form with these values. */
	public AppHost signUp(String email, String password, String firstName, String lastName) {
		tap("Get started");
		tap("Oakridge University");
		tap("Next");
		tap("Student");
		tap("Next");
		type("E-mail", email);
		type("Password", password);
		type("First name", firstName);
		type("Last name", lastName);
		return tap("subpage_create_new_profile_done_button");
	}

	/** Taps the view showing this text or content description, or the view with this id name. */
	public AppHost tap(String textOrId) {
		View view = find(textOrId, false);
		// Not on screen: lists are scrolled as a user would, until the view appears.
		if (view == null) view = scrollTo(textOrId, activity().getWindow().getDecorView());
		if (view == null) {
			throw new AssertionError("Nothing to tap for \"" + textOrId + "\"; visible: " + visibleTexts());
		}
		View target = view;
		// Climbs to the first clickable ancestor. If a list comes first, an item click is sent,
		// since list rows are usually not clickable themselves.
		while (target != null && !target.isClickable()) {
			if (target.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) target.getParent();
				int position = list.getPositionForView(target);
				list.performItemClick(target, position, list.getItemIdAtPosition(position));
				return idle();
			}
			target = target.getParent() instanceof View ? (View) target.getParent() : null;
		}
		(target == null ? view : target).performClick();
		return idle();
	}

	/** Types into the text field with this id name or hint (its text is replaced). */
	public AppHost type(String idOrHint, String text) {
		View view = find(idOrHint, true);
		if (!(view instanceof TextView)) {
			throw new AssertionError("No text field \"" + idOrHint + "\"; visible: " + visibleTexts());
		}
		// Focused first, as when a user taps into the field.
		view.requestFocus();
		((TextView) view).setText(text);
		return idle();
	}

	/** The back key: closes a shown dialog first, else goes to the activity. */
	public AppHost back() {
		Dialog dialog = shownDialog();
		if (dialog != null) {
			dialog.onBackPressed();
		}
		else {
			activity().onBackPressed();
		}
		return idle();
	}

	/** The user switches to another app and comes back: the running MainActivity is paused, stopped, restarted and resumed. */
	public AppHost resume() {
		activityController.pause().stop().restart().start().resume();
		return idle();
	}

	/**
	 * Hands a push data message (a JSON object of string values) to the app's Firebase messaging
	 * service as Firebase delivers it.
	 */
	@SuppressWarnings("unchecked")
	public AppHost push(String json) throws Exception {
		JSONObject data = new JSONObject(json);
		RemoteMessage.Builder builder = new RemoteMessage.Builder("host@fcm.googleapis.com");
		for (Iterator<String> keys = data.keys(); keys.hasNext();) {
			String key = keys.next();
			// Data messages carry only string values, so each value is passed as a string.
			builder.addData(key, data.getString(key));
		}
		Intent query = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
		List<ResolveInfo> services = app.getPackageManager().queryIntentServices(query, 0);
		if (services.isEmpty()) {
			throw new AssertionError("No Firebase messaging service in the manifest");
		}
		// The first service in the manifest that takes the messaging action, so the app's own
		// class receives the message.
		Class<? extends FirebaseMessagingService> cls = (Class<? extends FirebaseMessagingService>) Class.forName(services.get(0).serviceInfo.name);
		// A fresh service instance for each push.
		FirebaseMessagingService messaging = Robolectric.buildService(cls).create().get();
		messaging.onMessageReceived(builder.build());
		return idle();
	}

	/** The texts now on screen (the shown dialog's first), top to bottom, tab labels included; none of no size. */
	public List<String> visibleTexts() {
		List<String> texts = new ArrayList<>();
		Dialog dialog = shownDialog();
		if (dialog != null && dialog.getWindow() != null) {
			collect(dialog.getWindow().getDecorView(), texts);
		}
		collect(activity().getWindow().getDecorView(), texts);
		return texts;
	}

	/** Writes a PNG of the activity window (needs @GraphicsMode(NATIVE) on the test). */
	public File screenshot(File file) throws IOException {
		View root = activity().getWindow().getDecorView();
		// At least 1, because createBitmap rejects a size of 0, as for a window not yet laid out.
		int w = Math.max(1, root.getWidth());
		int h = Math.max(1, root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		Dialog dialog = shownDialog();
		if (dialog != null && dialog.getWindow() != null) {
			View d = dialog.getWindow().getDecorView();
			Canvas c = new Canvas(bitmap);
			// The dialog is drawn centred: a 1080-wide window and a 900-wide dialog give an offset
			// of 90. A dialog larger than the window is drawn from 0.
			c.translate(Math.max(0, (w - d.getWidth()) / 2f), Math.max(0, (h - d.getHeight()) / 2f));
			d.draw(c);
		}
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Override
	public void close() {
		try {
			// Errors during teardown are only printed, so the backend always stops and the test's
			// own failure stays visible.
			activityController.pause().stop().destroy();
			service.destroy();
		}
		catch (RuntimeException e) {
			e.printStackTrace();
		}
		finally {
			backend.stop();
		}
	}

	/** A row below the shown part of a list: the shown lists, the top one first, scroll down as a user's would until it shows. */
	private View scrollTo(String key, View view) {
		if (!view.isShown()) return null;
		if (view instanceof ViewGroup) {
			// Children are visited last first, so the list drawn on top is scrolled first.
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				View found = scrollTo(key, ((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		if (!(view instanceof AdapterView) && !(view instanceof RecyclerView)) return null;
		while (view.canScrollVertically(1)) {
			// Each step is half the list's height (a 1920-high list moves 960 px); scrolling ends
			// when the list cannot scroll further down.
			if (view instanceof AbsListView) ((AbsListView) view).scrollListBy(view.getHeight() / 2);
			else view.scrollBy(0, view.getHeight() / 2);
			idle();
			View found = find(key, false);
			if (found != null) return found;
		}
		return null;
	}

	private Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may already be dismissed; only a showing one counts.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private View find(String key, boolean editable) {
		Dialog dialog = shownDialog();
		View found = null;
		if (dialog != null && dialog.getWindow() != null) {
			found = find(dialog.getWindow().getDecorView(), key, editable);
		}
		// A shown dialog is searched first, since it lies over the activity.
		return found != null ? found : find(activity().getWindow().getDecorView(), key, editable);
	}

	/** The last shown match in drawing order, i.e. the one on top; a view of no size is not shown. */
	private View find(View view, String key, boolean editable) {
		// A view of zero width or height is treated as not shown.
		if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) return null;
		View found = null;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Later children draw over earlier ones, so the last match is kept; a match among the
			// children wins over the group itself.
			for (int i = 0; i < group.getChildCount(); i++) {
				View f = find(group.getChildAt(i), key, editable);
				if (f != null) found = f;
			}
		}
		if (found != null) return found;
		if (key.equals(idName(view))) return view;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			if (editable) {
				// In a text field only the hint is matched, not its text, and only while the field
				// is enabled.
				if (tv.getHint() != null && key.equals(tv.getHint().toString()) && tv.isEnabled()) return view;
			}
			else if (key.equals(tv.getText().toString().trim())) {
				return view;
			}
		}
		// Content descriptions only count for taps, not for text fields.
		if (!editable && view.getContentDescription() != null && key.equals(view.getContentDescription().toString())) return view;
		return null;
	}

	private static String idName(View view) {
		if (view.getId() == View.NO_ID) return null;
		try {
			// An id with no resource entry, such as one set in code, throws and gives null.
			return view.getResources().getResourceEntryName(view.getId());
		}
		catch (RuntimeException e) {
			return null;
		}
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		else if (view.getContentDescription() != null && (view.isClickable() || !(view instanceof ViewGroup))) {
			// Only clickable groups and single views add their description, so the list is not
			// filled by plain containers.
			texts.add(view.getContentDescription().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		}
		catch (InterruptedException e) {
			// Keeps the interrupt flag set for the caller.
			Thread.currentThread().interrupt();
		}
	}

	/** A bundle as MainActivity receives a notification click. */
	public static Bundle bundle(String... keyValues) {
		Bundle bundle = new Bundle();
		// i + 1 < length, so a trailing key with no value is ignored.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			bundle.putString(keyValues[i], keyValues[i + 1]);
		}
		return bundle;
	}

	/**
	 * A link opened from outside (the browser, another app): the system hands it to the app's
	 * activity whose manifest filter takes it, here the running MainActivity (singleTop) as a new intent.
	 */
	public AppHost open(String url) {
		// BROWSABLE and the app's package, so only the app's own activities that accept browser
		// links are found.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
		List<ResolveInfo> takers = app.getPackageManager().queryIntentActivities(link, 0);
		if (takers.isEmpty()) {
			throw new AssertionError("No activity of the app takes " + url);
		}
		// Delivered as onNewIntent to the running activity instead of starting a new one, as
		// singleTop does.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity(), link.setClassName(app, takers.get(0).activityInfo.name));
		return idle();
	}

	/**
	 * Shows a QR code of the text to the camera of the page on screen: its camera view (the shown
	 * preview callback) gets a preview frame of the code at the camera's preview size, as the camera
	 * hands one over.
	 */
	public AppHost showToCamera(String text) throws WriterException {
		Camera.PreviewCallback view = cameraView(activity().getWindow().getDecorView());
		if (view == null) {
			throw new AssertionError("No camera on screen; visible: " + visibleTexts());
		}
		Camera camera = Camera.open();
		// The frame is built at the camera's preview size, so the view reads a buffer of the
		// length it expects.
		Camera.Size size = camera.getParameters().getPreviewSize();
		view.onPreviewFrame(cameraFrameShowing(text, size.width, size.height), camera);
		return idle();
	}

	private static Camera.PreviewCallback cameraView(View view) {
		if (!view.isShown()) return null;
		if (view instanceof Camera.PreviewCallback) return (Camera.PreviewCallback) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Camera.PreviewCallback found = cameraView(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/** A preview frame (NV21: luminance, then grey colour) showing the code, as large as the frame's height, in its middle. */
	private static byte[] cameraFrameShowing(String code, int width, int height) throws WriterException {
		// The code is square, with sides equal to the frame height, and is centred horizontally.
		// For example, 640×480 gives a 480×480 code at left = 80 and a buffer of 640 × 480 × 3 / 2
		// = 460800 bytes.
		BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, height, height);
		byte[] nv21 = new byte[width * height * 3 / 2];
		// 128 is neutral chroma, so the colour part shows no colour. The luminance part is
		// overwritten below.
		Arrays.fill(nv21, (byte) 128);
		int left = (width - height) / 2;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean dark = x >= left && x < left + height && qr.get(x - left, y);
				nv21[y * width + x] = (byte) (dark ? 0 : 255);
			}
		}
		return nv21;
	}

	/**
	 * The device's download manager, which Robolectric only records: each request the app enqueued
	 * since the last look is fetched into its destination (the download manager's own folder when it
	 * names none), marked successful or failed, and reported with ACTION_DOWNLOAD_COMPLETE.
	 */
	private void runDownloads() {
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		// lastDownload persists between calls, so each request is run once. The loop stops at the
		// first id with no request.
		for (DownloadManager.Request request; (request = downloads.getRequest(lastDownload + 1)) != null;) {
			long id = ++lastDownload;
			ShadowDownloadManager.ShadowRequest state = shadowOf(request);
			// getDestination() below returns the newly set cache file.
			if (state.getDestination() == null) {
				request.setDestinationUri(Uri.fromFile(new File(app.getCacheDir(), "downloads/" + id)));
			}
			File file = new File(state.getDestination().getPath());
			try (InputStream in = new URL(state.getUri().toString()).openStream()) {
				file.getParentFile().mkdirs();
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				state.setTotalSize(file.length());
				state.setBytesSoFar(file.length());
				state.setStatus(DownloadManager.STATUS_SUCCESSFUL);
			}
			catch (IOException e) {
				state.setStatus(DownloadManager.STATUS_FAILED);
			}
			// Restricted to the app's package, so only the app's receivers get the completion.
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(app.getPackageName()));
		}
	}
}
