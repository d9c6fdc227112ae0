package com.jalladex.controller;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.utils.tuple.Tuple2;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps app permission codes 1 to 5 to Android runtime permissions, runs success or error runnables
 * after the system reply, and shows rationale or settings dialogs.
 */
public class REPermissionManager {

	public static final int LOCATION_PERMISSION = 1;
	public static final int STORAGE_PERMISSION = 2;
	public static final int PHONE_PERMISSION = 3;
	public static final int CALENDAR_PERMISSION = 4;
	public static final int CAMERA_PERMISSION = 5;

	/**
	 * Every request uses this code; pending runnables are keyed by app permission, not by request
	 * code.
	 */
	private static final int REQUEST_CODE_REQUEST_APP_PERMISSION = 0;

	private final 		  Activity							activity;
	/**
	 * Set when the system request came from the rationale dialog, so a later denial does not show
	 * the settings dialog as well.
	 */
	private 	  	  boolean							permissionRequestWithRationale;
	private				  boolean							isDirectUserAction;
	/**
	 * At most one pending success/error pair per app permission; it is removed when the result
	 * arrives.
	 */
	private final Map<Integer,  Tuple2<Runnable, Runnable>> permissionRequestPendingRunnableMap = new HashMap<>();

	public REPermissionManager(Activity activity) {
		this.permissionRequestWithRationale = false;
		this.isDirectUserAction = false;
		this.activity = activity;
	}

	/**
	 * Returns null for permissions this class does not manage. Both storage and both calendar
	 * permissions map to a single app permission.
	 */
	private static Integer getAppPermission(String systemPermission) {

		Integer appPermission = null;

		if (Manifest.permission.ACCESS_FINE_LOCATION.equals(systemPermission)) {
			appPermission = LOCATION_PERMISSION;
		}
		else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(systemPermission)) {
			appPermission = STORAGE_PERMISSION;
		}
		else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(systemPermission)) {
			appPermission = STORAGE_PERMISSION;
		}
		else if (Manifest.permission.CALL_PHONE.equals(systemPermission)) {
			appPermission = PHONE_PERMISSION;
		}
		else if (Manifest.permission.READ_CALENDAR.equals(systemPermission)) {
			appPermission = CALENDAR_PERMISSION;
		}
		else if (Manifest.permission.WRITE_CALENDAR.equals(systemPermission)) {
			appPermission = CALENDAR_PERMISSION;
		}
		else if (Manifest.permission.CAMERA.equals(systemPermission)) {
			appPermission = CAMERA_PERMISSION;
		}

		return appPermission;
	}
	
	private static String getPermissionFriendlyName(Context context, int appPermission) {
		final int r;
		if (appPermission == CAMERA_PERMISSION) {
			r = R.string.permisssion_friendly_name_camera;
		}else if (appPermission == CALENDAR_PERMISSION) {
			r = R.string.permisssion_friendly_name_calendar;
		}else if (appPermission == LOCATION_PERMISSION) {
			r = R.string.permisssion_friendly_name_location;
		}else if (appPermission == PHONE_PERMISSION) {
			r = R.string.permisssion_friendly_name_phone;
		}else if (appPermission == STORAGE_PERMISSION) {
			r = R.string.permisssion_friendly_name_storage;
		}else {
			// Unknown codes get an empty name.
			return "";
		}
		
		return context.getString(r);
	}

	private Integer getPermissionRationaleStringResId(int appPermission) {

		Integer rationaleStringResId = null;

		if (appPermission == LOCATION_PERMISSION) {
			rationaleStringResId = R.string.permission_rationale_location;
		}
		else if (appPermission == STORAGE_PERMISSION) {
			rationaleStringResId = R.string.permission_rationale_storage;
		}
		else if (appPermission == PHONE_PERMISSION) {
			rationaleStringResId = R.string.permission_rationale_phone;
		}
		else if (appPermission == CALENDAR_PERMISSION) {
			rationaleStringResId = R.string.permission_rationale_calendar;
		}
		else if (appPermission == CAMERA_PERMISSION) {
			rationaleStringResId = R.string.permission_rationale_camera;
		}

		return rationaleStringResId;
	}

	@TargetApi(23)
	private static String[] getSystemPermissions(int appPermission) {

		String[] systemPermissions = null;

		if (appPermission == LOCATION_PERMISSION) {
			systemPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
		}
		else if (appPermission == STORAGE_PERMISSION) {
			systemPermissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
		}
		else if (appPermission == PHONE_PERMISSION) {
			systemPermissions = new String[] { Manifest.permission.CALL_PHONE };
		}
		else if (appPermission == CALENDAR_PERMISSION) {
			systemPermissions = new String[] { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR };
		}
		else if (appPermission == CAMERA_PERMISSION) {
			systemPermissions = new String[] { Manifest.permission.CAMERA };
		}

		return systemPermissions;
	}

	@TargetApi(23)
	public static boolean hasPermission(Context context, int appPermission) {
		return hasPermission(context, getSystemPermissions(appPermission));
	}

	@TargetApi(23)
	private static boolean hasPermission(Context context, @Nullable String[] systemPermissions) {
		// A null or empty list counts as not granted, so an unknown app permission is never
		// reported as held.
		if (systemPermissions == null || systemPermissions.length == 0) {
			return false;
		}

		for (String shouldCheckPermission : systemPermissions) {
			if (ContextCompat.checkSelfPermission(context, shouldCheckPermission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}

		return true;
	}

	private void performRequestPermissionFromSystem(int appPermission, String[] systemPermissions, Runnable successRunnable, Runnable errorRunnable) {

		// Stored before the request so onRequestPermissionsResult can find the runnables.
		permissionRequestPendingRunnableMap.put(appPermission, new Tuple2<>(successRunnable, errorRunnable));
		ActivityCompat.requestPermissions(activity, systemPermissions, REQUEST_CODE_REQUEST_APP_PERMISSION);
	}

	private static void safeExecuteRunnable(@Nullable Runnable runnable) {
		if (runnable == null) {
			return;
		}

		// Runnable failures are printed and swallowed so permission handling continues.
		try {
			runnable.run();
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@TargetApi(23)
	private static boolean shouldShowRequestPermissionRationale(Activity activity, String...permissions) {

		if (permissions == null || permissions.length == 0) {
			return false;
		}

		for (String permission : permissions) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
				return true;
			}
		}
		return false;
	}

	private void showPermissionRationaleDialog(final int _appPermission, final boolean _requestPermissionOnDismiss, boolean openSettingsInstead, final @Nullable Runnable _actionRunnable, final @Nullable Runnable _cancelRunnable) {

		final Integer stringResId = getPermissionRationaleStringResId(_appPermission);
		// Without a rationale string (unknown code) no dialog is shown and nothing is requested.
		if (stringResId == null) {
			return;
		}

		AndroidUtils.REDialogParams dialogParams;
		
		// Settings mode is for permissions the system will no longer prompt for; the user has to
		// grant them in app details.
		if (openSettingsInstead) {
			dialogParams = new AndroidUtils.REDialogParams(activity)
				.setMessage(activity.getString(R.string.action_needs_permission_x, getPermissionFriendlyName(activity, _appPermission)))
				.setYesOptionText(activity.getString(R.string.open_settings))
				.setCancelOptionText(activity.getString(R.string.cancel))
				.setYesActionRunnable(new Runnable() {
					@Override public void run() {
						AndroidUtils.openAppDetailsPage(activity, activity.getPackageName());
					}
				});
		}else {
			// The same runnable runs on yes, no and cancel, so any way of closing the dialog leads
			// to the system request when asked for.
			Runnable rationaleRunnable = new Runnable() {
				@Override
				public void run() {
					if (_requestPermissionOnDismiss) {
						permissionRequestWithRationale = true;
						performRequestPermissionFromSystem(_appPermission, getSystemPermissions(_appPermission), _actionRunnable, _cancelRunnable);
					}
				}
			};
			
			dialogParams = new AndroidUtils.REDialogParams(activity)
				.setMessage(stringResId.intValue())
				.setYesOptionText(R.string.ok)
				.setYesActionRunnable(rationaleRunnable)
				.setNoActionRunnable(rationaleRunnable)
				.setCancelActionRunnable(rationaleRunnable)
			;
		}

		AndroidUtils.showREDialog(dialogParams);
	}

	// ---------- PUBLIC | ----------

	public boolean hasPermission(int appPermission) {
		return hasPermission(activity, appPermission);
	}
		
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode != REQUEST_CODE_REQUEST_APP_PERMISSION || permissions.length == 0) {
			return;
		}

		// Only the first permission and first result decide the outcome, which covers the grouped
		// storage and calendar requests.
		String systemPermission = permissions[0];

		if (systemPermission == null) {
			return;
		}

		Integer appPermission = getAppPermission(systemPermission);

		if (appPermission == null) {
			return;// ignored permission
		}

		if (grantResults.length == 0) {
			permissionRequestPendingRunnableMap.remove(appPermission);
			return;
		}

		// Removed before the result is checked so a new request is possible even when no runnable
		// runs.
		Tuple2<Runnable, Runnable> runnablesTuple = permissionRequestPendingRunnableMap.remove(appPermission);

		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (runnablesTuple == null) {
				return;
			}
			safeExecuteRunnable(runnablesTuple.get1());
		}
		else {// denied
			// A denial with no rationale to show on a direct user action, without an earlier
			// rationale, means the system prompt is blocked; the settings dialog is offered.
			if (isDirectUserAction && ! permissionRequestWithRationale &&
				! shouldShowRequestPermissionRationale(activity, systemPermission)) 
			{
				showPermissionRationaleDialog(appPermission, false, true, null, null);
			}

			if (runnablesTuple == null) {
				return;
			}
			safeExecuteRunnable(runnablesTuple.get2());
		}
	}

	public void requestPermission(int appPermission) {
		runActionWithPermission(appPermission, false, null, null);
	}

	public void runActionWithPermission(int appPermission, boolean allowShowRequestRationaleIfDeniedNow, @Nullable  Runnable successRunnable) {
		runActionWithPermission(appPermission, allowShowRequestRationaleIfDeniedNow, successRunnable, null);
	}

	public void runActionWithPermission(int appPermission, boolean allowShowRequestRationaleIfDeniedNow, @Nullable  Runnable successRunnable, @Nullable Runnable errorRunnable) {

		// Below API 23 permissions are granted at install, so success runs at once.
		if (Build.VERSION.SDK_INT < 23) {
			if (successRunnable != null) {
				safeExecuteRunnable(successRunnable);
			}
			return;
		}

		// While a request for this permission is pending, new calls are ignored, including their
		// runnables.
		if (permissionRequestPendingRunnableMap.get(appPermission) != null) {
			// ignore. do not interfere with pending permission request.
			return;
		}

		// Flags reset per request; they are read when the system result comes back.
		permissionRequestWithRationale = false;
		isDirectUserAction = allowShowRequestRationaleIfDeniedNow;

		final String[] systemPermissions = getSystemPermissions(appPermission);

		if (hasPermission(activity, systemPermissions)) {// if user previously allowed
			safeExecuteRunnable(successRunnable);
		}
		else if (shouldShowRequestPermissionRationale(activity, systemPermissions)) {
			showPermissionRationaleDialog(appPermission, true, false, successRunnable, errorRunnable);
		}
		else {
			performRequestPermissionFromSystem(appPermission, systemPermissions, successRunnable, errorRunnable);
		}
	}
}
