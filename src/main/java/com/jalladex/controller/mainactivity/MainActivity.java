/*
 * Hosts the app's main screen. On create it checks Google Play services, starts and binds the
 * background service, and once bound builds the AppController on the UI thread. A static gate
 * makes each instance wait to initialize until the previous instance has been destroyed. Picture
 * requests record the expected type, the cropping flag and the file path in "UIState" preferences
 * before an external activity is launched. The result handler reads them back, decodes a
 * downsampled bitmap, optionally shows a crop page, and queues the outcome as a pending action
 * that follows the resumed state. New intents are routed to link handling or notification
 * handling.
 */
package com.jalladex.controller.mainactivity;

import app.ui.WhiteLabelConfig;
import app.chat.AppController;
import app.permission.PermissionHelper;
import app.core.logging.Logger;
import app.core.logging.Logger.LogEntry;
import app.core.logging.Logger.LogListener;
import app.imaging.ActivityThemeHelper;
import app.imaging.ViewUtils;
import app.imaging.ViewUtils.DialogBuilder;
import app.branding.BrandingStore;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.google.android.gms.common.ConnectionResult;
import com.jalladex.androidutils.app.controller.AbstractMainActivity;
import com.jalladex.androidutils.app.controller.analytics.tracking.EventTracker;
import com.jalladex.controller.mainactivity.listeners.PendingAction;
import com.jalladex.controller.mainactivity.pending.PendingActionQueue;
import com.jalladex.controller.service.NotificationHelper;
import com.jalladex.controller.service.REService;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.threading.NamedThread;
import com.jalladex.view.MainViewBottomTab;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.userprofile.ImageCroppingSubPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

public class MainActivity extends AbstractMainActivity {
	/**
	 * Handler that holds its target only through a WeakReference, so queued messages do not keep
	 * the target reachable; subclasses read it from reference.
	 */
	public static abstract class WeakReferenceHandler<T> extends Handler {
		protected final WeakReference<T> reference;

		public WeakReferenceHandler(T reference) {
			this(new WeakReference<T>(reference));
		}

		WeakReferenceHandler(WeakReference<T> reference) {
			this.reference = reference;
		}

		/**
		 * Drops any queued message with what 0 and queues a new one, so repeated calls push
		 * delivery back to delayMS after the latest call.
		 */
		public final void restartDelayed(long delayMS) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMS);
		}
	}


	static {
		// Runs once when the class loads, before any instance exists, making the dialog analytics
		// adapter the process-wide EventTracker default.
		EventTracker.defaultInstance = new MainActivityDialogAdapter();
	}


	/**
	 * One background thread runs the connectService tasks in posting order, so blocking on
	 * queueLock stalls this thread and not the UI thread.
	 */
	private static final NamedThread createDestroyQueue= new NamedThread("MainActivity-Create-Destroy-Queue");

	private static final Object queueLock= new Object();
	/**
	 * Static, so shared by all activity instances: false from the moment an instance passes the
	 * gate in connectService until that instance's onDestroy sets it back and wakes waiters.
	 */
	private static boolean bindReady= true;


	/**
	 * Receives picture results and actions from callers; onResume and onPause tell it whether the
	 * activity is in the foreground.
	 */
	private final PendingActionQueue pendingActions= new PendingActionQueue();


	private void handleActivityResult(final int requestCode, final Intent data) {
		// Results that arrive after onDestroy are dropped; others are moved to the UI thread, and
		// resultCode is not passed on.
		if (destroyed)
			return;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handlePictureResult(requestCode, data);
			}
		});
	}

	private void initialize(Intent startupIntent) {
		setContentView(new View(this));
		// The controller must exist before handleDataUri runs, because link handling is skipped
		// while it is null.
		controller= new AppController(this);

		// A data URI takes priority: extras are looked at only when the intent carries no data
		// URI.
		if (!handleDataUri(startupIntent))
			handleExtras(startupIntent);
	}

	private void releaseController(boolean releaseData, boolean fullLogoff) {
		// Calling it again after a release does nothing; the flags go to resetControllers, which
		// reinitialize calls with (true, false), exitApp with (true, true) and onDestroy with
		// (false, false).
		if (controller == null)
			return;

		controller.resetControllers(releaseData, fullLogoff);
		controller= null;
	}

	private void handlePictureResult(int requestCode, final Intent data) {
		// Request 11 comes from pickImage: the picked content is copied into a temp file in the
		// external cache dir and its path stored. For request 10 (captureImage) the path was
		// stored before launch, so no copy is made.
		if (requestCode == 11 && data != null) {
			InputStream inputStream= null;
			FileOutputStream outputStream= null;
			try {
				Uri selectedImage= data.getData();
				inputStream= getContentResolver().openInputStream(selectedImage);

				File imageFile= File.createTempFile("image", "", getExternalCacheDir());
				outputStream= new FileOutputStream(imageFile);

				byte[] buffer= new byte[2048];
				int read;
				// Copies in 2048-byte chunks until read returns -1 at end of stream.
				while ((read= inputStream.read(buffer)) != -1)
					outputStream.write(buffer, 0, read);
				ViewUtils.putPrefString(this, "UIState", "ActivityResultFileAbsPath", imageFile.getAbsolutePath());

			} catch (Throwable t) {
				t.printStackTrace();
				// Clearing the path on any copy failure makes loadCachedBitmap return null instead
				// of decoding a partial or stale file.
				ViewUtils.putPrefString(this, "UIState", "ActivityResultFileAbsPath", "");
			} finally {
				GeneralUtils.closeQuietly(inputStream);
				GeneralUtils.closeQuietly(outputStream);
			}
		}

		Bitmap bitmap= null;
		try {
			bitmap= loadCachedBitmap();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		// -1 means no picture request is pending, in which case the decoded bitmap is discarded
		// and nothing is queued.
		final int pictureType= ViewUtils.getPrefInt(this, "UIState", "ActivityResultExpectedPictureType", -1);
		final boolean crop= ViewUtils.getPrefBoolean(this, "UIState", "ActivityResultExpectedCropping", false);
		if (pictureType != -1) {
			// The three keys are reset before the result is dispatched, so a later result is not
			// taken for the same request.
			ViewUtils.putPrefInt(this, "UIState", "ActivityResultExpectedPictureType", -1);
			ViewUtils.putPrefBoolean(this, "UIState", "ActivityResultExpectedCropping", false);
			ViewUtils.putPrefString(this, "UIState", "ActivityResultFileAbsPath", "");
			// Cropping needs both a controller to show the page and a decoded bitmap; if either is
			// missing the else branch queues the uncropped bitmap, which may be null.
			if (crop && controller != null && bitmap != null) {
				MainViewController pageManager= controller.getMainView();
				pageManager.showPage(new ImageCroppingSubPage(pageManager, bitmap) {
					@Override
					protected void bitmapCroppingSelected(Bitmap croppedBitmap) {
						// Queued only when the user confirms a crop; the original intent and
						// picture type travel along.
						pendingActions.add(new PendingAction.ActivityResult(data, croppedBitmap, pictureType));
					}
				});
				return;
			} else {
				pendingActions.add(new PendingAction.ActivityResult(data, bitmap, pictureType));
				return;
			}
		}
	}

	/** @return true if there is any data URI, no matter if correct **/
	private boolean handleDataUri(@Nullable Intent intent) {
		if (intent == null)
			return false;

		Uri uri= intent.getData();
		if (uri == null)
			return false;

		String data= uri.toString();
		// An empty URI string still counts as handled, so callers skip extras and notification
		// handling.
		if (GeneralUtils.isEmpty(data))
			return true;

		// Before the controller exists the link is dropped, yet true is still returned.
		if (controller != null)
			controller.getCampusSwitchHandler().handleLink(data);

		return true;
	}

	private void handleExtras(@Nullable Intent startupIntent) {
		if (startupIntent == null)
			return;

		Bundle extras= startupIntent.getExtras();
		if (extras == null)
			return;

		// Startup extras are forwarded on channel 1 with cleanExtras true, unlike notification
		// clicks.
		handleNotification(1, extras, true);
	}

	private boolean handleNotificationClick(Intent intent) {
		REService service= getService();
		// Requires a bound service and a logged-in user, where -1 as the user id means none.
		if (intent == null || service == null || service.getSessionManager().getUserId() == -1)
			return false;

		Bundle extras= intent.getExtras();
		if (extras == null)
			return false;

		String actionStr= intent.getAction();
		// Only this action counts: the shown notification is cancelled by the tag and id carried
		// in the extras, then the extras are forwarded with cleanExtras false.
		if ("com.jalladex.click_on_notification".equals(actionStr)) {
			NotificationHelper.cancelNotifications(service, extras.getString("oll_notification_tag"), extras.getInt("oll_notification_id"));
			handleNotification(1, extras, false);
			return true;
		}
		return false;
	}

	private void connectService() {
		createDestroyQueue.post(new Runnable() {
			@Override
			public void run() {
				synchronized (queueLock) {
					// Another instance holds the gate, so this thread waits until that instance's
					// onDestroy calls notifyAll; the loop re-tests the flag after each wake-up.
					while (!bindReady) //another instance went before me, wait
						GeneralUtils.waitQuietly(queueLock);
					// Checked after waiting because this instance may have been destroyed
					// meanwhile; returning here leaves the gate open for the next one.
					if (destroyed)
						return;
					// Claims the gate, which only onDestroy releases.
					bindReady= false;
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Re-checked because the activity can be destroyed between posting and
						// running.
						if (destroyed)
							return;
						initialize(getIntent());
						// service is set here, since connectService is only called from
						// onServiceConnected after the assignment.
						service.setMainActivity(MainActivity.this);
						updateAllViews();
					}
				});
			}
		});
	}

	private Bitmap loadCachedBitmap() {
		String file= ViewUtils.getPrefString(this, "UIState", "ActivityResultFileAbsPath", "");
		if (GeneralUtils.isEmpty(file))
			return null;

		File f= new File(file);

		//First decode with inJustDecodeBounds=true to check dimensions
		Options options= new Options();
		options.inJustDecodeBounds= true;
		// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
		// decoded.
		BitmapFactory.decodeFile(f.getAbsolutePath(), options);

		// Example: 4000x3000 gives ratios 1.95 and 1.46, and ceil of the larger is 2, so about
		// 2000x1500 is decoded; 5000x1000 gives ceil(2.44) = 3. Images within 2048 on both sides
		// decode at full size with fresh default options.
		if (options.outWidth > 2048 || options.outHeight > 2048 ) {
			double ratioW= (double)(options.outWidth)  / 2048.0;
			double ratioH= (double)(options.outHeight) / 2048.0;

			options= new Options();
			if (ratioW > 1 || ratioH > 1) {
				int sampleSize= (int) Math.ceil(Math.max(ratioW, ratioH));
				options.inScaled= true;
				options.inSampleSize= sampleSize;
			}
		} else {
			options= new Options();
		}

		return ViewUtils.loadBitmapOriented(f, options);
	}

	private File getImageDirectory() {
		// Below API 24 the external cache dir is used; from 24 on, a "Files" folder under the
		// app's external files dir, which captureImage creates when missing.
		if (Build.VERSION.SDK_INT < 24)
			return getExternalCacheDir();
		else
			return new File(getExternalFilesDir(null) + "/Files");
	}


	@SuppressLint("NewApi")
	private static void doNothing() {
		//intentionally empty
	}


	private void showPlayServicesError() {
		final Runnable finisher= new Runnable() {
			@Override
			public void run() {
				finish();
			}
		};

		// Only the no/cancel runnable finishes the activity, and touching outside cannot dismiss
		// it; the OK button gets no runnable here.
		DialogBuilder alertDialogBuilder= new DialogBuilder(this);
		alertDialogBuilder.setMessageRes(R.string.cannot_fix_google_play_services);
		alertDialogBuilder.setYesText(getString(R.string.ok));
		alertDialogBuilder.setCancelOnTouchOutside(false);
		alertDialogBuilder.setNoRunnable(finisher);
		ViewUtils.showDialogAsync(alertDialogBuilder);
	}

	private void showPlayServicesUpdate() {
		// One-element array so both anonymous runnables share a mutable flag: once the updater has
		// started, a later finisher call does not finish.
		final boolean[] resultOnFly= new boolean[] { false };
		final Runnable finisher= new Runnable() {
			@Override
			public void run() {
				if (resultOnFly[0])
					return;

				finish();
			}
		};

		final Runnable updater= new Runnable() {
			@Override
			public void run() {
				resultOnFly[0]= true;

				try {
					Intent marketIntent= new Intent(Intent.ACTION_VIEW);
					marketIntent.setData(Uri.parse(WhiteLabelConfig.getPlayStoreUrl(MainActivity.this)));
					startActivity(marketIntent);
					// Finishes after launching the Play Store page; if the launch throws, the
					// error dialog is shown instead.
					finish();
				} catch (Throwable t) {
					t.printStackTrace();
					showPlayServicesError();
				}
			}
		};

		DialogBuilder alertDialogBuilder= new DialogBuilder(this);
		alertDialogBuilder.setMessageRes(R.string.need_fix_google_play_services);
		alertDialogBuilder.setYesText(R.string.ok);
		alertDialogBuilder.setNoText(R.string.cancel);
		alertDialogBuilder.setCancelOnTouchOutside(false);
		alertDialogBuilder.setYesRunnable(updater);
		alertDialogBuilder.setNoRunnable(finisher);
		ViewUtils.showDialogAsync(alertDialogBuilder);
	}


	public void handleNotification(int channel, @NonNull Bundle extras, boolean cleanExtras) {
		// Ignored while no controller exists.
		if (controller != null)
			controller.handleNotification(channel, extras, cleanExtras);
	}

	public void pickImage(int type, boolean crop) {
		try {
			Intent getImageIntent= new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The request is kept in preferences, not fields, and handlePictureResult reads it
			// from there when result 11 arrives.
			ViewUtils.putPrefInt(this, "UIState", "ActivityResultExpectedPictureType", type);
			ViewUtils.putPrefBoolean(this, "UIState", "ActivityResultExpectedCropping", crop);
			startActivityForResult(getImageIntent, 11);
		} catch (Throwable e) {
			ViewUtils.showShortToastResAsync(this, R.string.internal_error);
			e.printStackTrace();
		}
	}

	@Override
	protected void updateView(@Nullable View view) {
		super.updateView(view);

		if (view == null)
			return;

		// The header container takes the branding title bar color, and bottom tabs refresh
		// themselves; other views get only the base update.
		if (view.getId() == R.id.component_header_container)
			view.setBackgroundColor(BrandingStore.getTitleBarBackgroundColor(view.getContext()));
		else if (view instanceof MainViewBottomTab)
			((MainViewBottomTab)view).refreshAppearance();
	}


	public void addPendingAction(PendingAction action) {
		pendingActions.add(action);
	}

	public void exitApp(@NonNull final Runnable andThen) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Releases with data and full logoff, runs the caller's callback, stops the
				// service, then System.exit ends the process.
				releaseController(true, true);
				andThen.run();
				getService().stopSelf();
				System.exit(0);
			}
		});
	}

	@Override
	protected void attachBaseContext(Context base) {
		// The base context is wrapped with the enforced locale before super, so resources resolve
		// in that locale.
		super.attachBaseContext(ViewUtils.withLocale(base, WhiteLabelConfig.getEnforcedLocale(base)));
	}

	public void reinitialize() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Keeps the service binding and rebuilds the controller with a null intent, so no
				// link or extras are processed again.
				releaseController(true, false);
				initialize(null);
			}
		});
	}

	/** Lets the user pick files (any type) for a web page's file input; the result comes with requestCode. */
	public void openFileChooser(int requestCode, boolean allowMultiple) {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
			// The result goes through onActivityResult to handlePictureResult, which skips the
			// copy unless requestCode is 11 and queues something only if a picture type is stored.
			startActivityForResult(Intent.createChooser(intent, null), requestCode);
		} catch (Throwable e) {
			ViewUtils.showShortToastResAsync(this, R.string.internal_error);
			e.printStackTrace();
		}
	}

	public void captureImage(int type, boolean crop) {
		try {
			File parentPath= getImageDirectory();
			if (parentPath != null && !parentPath.isDirectory()) {
				boolean success= parentPath.mkdirs();
				if (!success)
					throw new RuntimeException("Could not create dir: "+parentPath);
			}

			// createTempFile reserves a unique name and the delete leaves only the path, for the
			// camera app to write to.
			File imageFile= File.createTempFile("image", ".png", parentPath);
			imageFile.delete();
			Intent intent= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, AppController.fileUri(this, imageFile));
			ViewUtils.putPrefInt(this, "UIState", "ActivityResultExpectedPictureType", type);
			ViewUtils.putPrefBoolean(this, "UIState", "ActivityResultExpectedCropping", crop);
			// The path is stored before launch because result 10 skips the copy step and decodes
			// straight from this path.
			ViewUtils.putPrefString(this, "UIState", "ActivityResultFileAbsPath", imageFile.getAbsolutePath());
			startActivityForResult(intent, 10);
		} catch (Throwable t) {
			t.printStackTrace();
			ViewUtils.showShortToastResAsync(this, R.string.internal_error);
		}
	}

	public void removePendingAction(PendingAction action) {
		pendingActions.remove(action);
	}

	public boolean canCaptureImage() {
		final PackageManager packageManager= getPackageManager();
		Intent intent= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		List<ResolveInfo> list= packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// True when at least one activity answers the capture intent with the default category.
		boolean isIntentSafe= list.size() > 0;
		return isIntentSafe;
	}


	/**
	 * Null before the service is bound and after releaseController.
	 */
	@Nullable
	public AppController getController() {
		return controller;
	}

	public PermissionHelper getPermissionHelper() {
		return permissionHelper;
	}

	public REService getService() {
		return service;
	}

	public boolean isInForeground() {
		// True between onResume and onPause.
		return resumed;
	}


	private PermissionHelper permissionHelper;
	private ServiceConnection serviceConnection= null;

	private REService service= null;
	@Nullable
	AppController controller= null;

	boolean destroyed= false; //protects against function call queue in UI thread
	private boolean resumed= false;


	@Override
	@NonNull
	public LayoutInflater getLayoutInflater() {
		// Every inflater handed out is wrapped by the theme helper.
		return ActivityThemeHelper.wrapLayoutInflater(this, super.getLayoutInflater());
	}


	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		handleActivityResult(requestCode, data);
	}

	@Override
	public void onBackPressed() {
		// With a controller, finishing is deferred until runAfterDismiss runs the callback.
		if (controller == null) {
			finish();
		} else {
			controller.runAfterDismiss(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= 23) {
			Window window= getWindow();
			window.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int backColor= ViewUtils.getColor(this, R.color.app_system_status_bar_background_color);
			window.setStatusBarColor(backColor);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		doNothing();


		permissionHelper= new PermissionHelper(this);
		ActivityThemeHelper.applyTheme(this);

		// Logging is set up before super.onCreate, and entries go to logcat, tagged by category
		// name, as error or info.
		Logger.verboseLevel= WhiteLabelConfig.getDebugLogsVerboseLevel(this);
		Logger.listener= new LogListener() {
			@Override
			public void onLog(LogEntry logEntry) {
				if (logEntry.isError)
					Log.e(logEntry.category.name(), logEntry.message);
				else
					Log.i(logEntry.category.name(), logEntry.message);
			}
		};

		super.onCreate(savedInstanceState);

		int errorCode= com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

		// Without Play services the update dialog is shown and the service is never started, so no
		// controller is built.
		if (ConnectionResult.SUCCESS != errorCode) {
			showPlayServicesUpdate();
			return;
		}

		startService(new Intent(this, REService.class));
		serviceConnection= new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder s) {
				// A connection that arrives after destroy is unbound at once.
				if (destroyed) {
					unbindService(this);
					return;
				}

				service= ((REService.LocalServiceBinder)s).getService();
				connectService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {}
		};


		int tries= 0;
		// Up to three bind attempts; tries reaches 3 only when all fail, e.g. fail, fail, succeed
		// stops at 2.
		while (tries < 3 && !bindService(new Intent(this, REService.class), serviceConnection, Context.BIND_AUTO_CREATE))
			tries++;
		if (3 == tries)
			finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set early so queued runnables return; the controller is released keeping data, and the
		// gate is reopened last to wake any waiting connectService.
		destroyed= true;

		if (service != null)
			service.setMainActivity(null);
		releaseController(false, false);

		if (serviceConnection != null)
			unbindService(serviceConnection);

		synchronized (queueLock) {
			bindReady= true;
			queueLock.notifyAll();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A data URI wins; otherwise a notification click is tried, and other intents are ignored.
		if (handleDataUri(intent))
			return;

		if (handleNotificationClick(intent))
			return;
	}

	@Override
	protected void onPause() {
		super.onPause();

		resumed= false;
		pendingActions.setResumed(false);
		REService service= getService();
		// Only pause is reported to the service's state tracker here; onResume does not report.
		if (service != null)
			service.getActivityStateTracker().onActivityPaused();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();

		resumed= true;
		pendingActions.setResumed(true);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflation by resource id is bracketed so the theme helper is active during it;
		// initialize uses the View overload, which bypasses this.
		ActivityThemeHelper.beginLayoutInflation();
		super.setContentView(layoutResID);
		ActivityThemeHelper.endLayoutInflation();
	}
}
